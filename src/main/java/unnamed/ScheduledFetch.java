/*
 * Flow stage whose createFlow builds a FlowValue from the inherited source, the scope's context
 * and the source slot two places past the inherited position.
 */
package unnamed;

public final class ScheduledFetch extends FlowStage implements FlowSupplier {

  public ScheduledFetch(FlowSource sharedFlow, FlowScope scope,
      int bufferOverflow) {
    super(sharedFlow, scope, bufferOverflow);
  }

  @Override
  public final FlowValue createFlow() {
    FlowSource source = this.source;
    return FlowValue.of(source, scope.context, source.slots.get(position + 2));
  }
}
