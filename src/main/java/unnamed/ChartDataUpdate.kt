package unnamed

/** A glucose graph that has just been loaded, as its host sees it. */
class ChartDataUpdate(val data: GraphXYModel)
