/*
 * BatchTask over BatchItem that adds only an item encoder; the parent group, epoch duration and
 * splice factor go to the superclass.
 */
package unnamed;

public final class TransportBatch extends BatchTask<BatchItem> {

  public final ItemEncoder encoder;

  public TransportBatch(ItemEncoder encoder, TaskGroup parent,
      int minimumEpochDuration, int spliceFactor) {
    super(parent, minimumEpochDuration, spliceFactor);
    this.encoder = encoder;
  }
}
