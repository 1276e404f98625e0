package unnamed

import java.util.function.BiConsumer

/** Splits the agreements to re-offer into two lists kept in step: the agreements and their versions. */
class AgreementCollector(
    private val agreements: ArrayList<Agreement?>,
    private val versions: ArrayList<Int>
) : BiConsumer<Agreement, Int> {
    override fun accept(agreement: Agreement, version: Int) {
        agreements.add(agreement)
        versions.add(version)
    }
}
