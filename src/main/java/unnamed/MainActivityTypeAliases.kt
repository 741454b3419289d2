package unnamed

// Names the MainActivity parts use for types that stand under another name.
typealias LabelStyle = DisplayMode
typealias TickerItem = Triple<String, String, Double?>
typealias ClockTime = DateTimeInfo
typealias ViewActionRunnable = AppDispatchRunnable
typealias TileCallbacks = ContentDescriptionJoiner
typealias PendingTask = Function0<*>
typealias RowGroup = Pair<String, List<*>>
typealias PulseRow = Triple<*, *, *>
