package unnamed

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.DefaultItemAnimator
import kotlinx.coroutines.Job

// Names the MainActivity parts use for types that stand under another name.
typealias MarketRow = PulseDetail
typealias SnapshotPeriod = ActivityTab
typealias LabelStyle = DisplayMode
typealias ActivityTask = ActivityTaskRunner
typealias TickerItem = Triple<String, String, Double?>
typealias ScopeJob = Job
typealias BackgroundJob = Job
typealias RateStore = Job
typealias RateDataSource = MarketSource
typealias PulseFilter = CacheBundle
typealias InputTextWatcher = SearchTextWatcher
typealias DelayedActivityTask = DataSource2
typealias ClockTime = DateTimeInfo
typealias ViewActionRunnable = AppDispatchRunnable
typealias TileCallbacks = ContentDescriptionJoiner
typealias ConversionRepository = ItemTouchHelper
typealias PendingTask = Function0<*>
typealias PulseSnapshot = BankOption
typealias RateSnapshot = QuoteSnapshot
typealias RatesAdapter = RateTileAdapter
typealias ScreenState = HomeScreen
typealias TaskHandle = Job
typealias CancelAction2 = Job
typealias TabIndicatorRunnable = IndicatorRunnable
typealias RowGroup = Pair<String, List<*>>
typealias PulseRow = Triple<*, *, *>
typealias TileItemAnimator = DefaultItemAnimator
