/*
 * When invoked, resolves a candidate for the repository scope's owner and loads items for it with
 * the stored request and context; if no candidate resolves, the result is an empty list.
 */
package unnamed

class CandidateListSupplier(
    val repository: CandidateRepository,
    val request: EventMessage,
    val context: RequestContext
) : () -> List<CandidateItem> {

    override fun invoke(): List<CandidateItem> = repository.resolveCandidate(
        repository.scope.owner
    )?.let {
        repository.scope.services.loader.loadItems(it, request, context)
    }.orEmpty()
}
