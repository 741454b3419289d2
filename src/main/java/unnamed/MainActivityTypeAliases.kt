package unnamed

// Names the MainActivity parts use for types that stand under another name.
typealias MarketRow = PulseDetail
typealias LabelStyle = DisplayMode
typealias ActivityTask = ActivityTaskRunner
typealias TickerItem = Triple<String, String, Double?>
typealias InputTextWatcher = SearchTextWatcher
typealias ClockTime = DateTimeInfo
typealias ViewActionRunnable = AppDispatchRunnable
typealias TileCallbacks = ContentDescriptionJoiner
typealias PendingTask = Function0<*>
typealias RateSnapshot = QuoteSnapshot
typealias RatesAdapter = RateTileAdapter
typealias ScreenState = HomeScreen
typealias TabIndicatorRunnable = IndicatorRunnable
typealias RowGroup = Pair<String, List<*>>
typealias PulseRow = Triple<*, *, *>
