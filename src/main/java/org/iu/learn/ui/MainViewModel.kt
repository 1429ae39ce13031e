/*
 * Holds the app-wide screen state for the main activity and feeds it from user, settings, network,
 * session-error and remote-config streams. Each stream is collected in viewModelScope by a small
 * collector class that calls back into updateUiState, which merges only its non-null arguments
 * into the single ScreenState LiveData. Navigator commands pass through NavigationFlow, which
 * rewrites each into a route string. One collection of them drives navigateTo for navigation
 * visibility and title, and another buffers them in a channel for the activity. Session errors
 * become snackbar commands in the shared command queue, and screen state, support email and queued
 * downloads are combined into one view-data flow.
 */
package org.iu.learn.ui

import analytics.AnalyticsEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.sydero.R
import command.UserCommand
import common.CommandQueue
import common.CommandSource
import common.Event
import common.ExceptionHandlerProvider
import util.LocaleWrapper
import common.TitleText
import download.DownloadCommandViewData
import download.DownloadCommandViewDataMapper
import androidx.compose.material.DrawerValue
import androidx.compose.material.SnackbarDuration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import model.DownloadCommand
import model.MicroAppId
import model.SnackbarError
import model.User
import model.UserSettings
import navigation.NavigationCommand
import navigation.NavigationCommand.NavigationDestination
import navigation.NavigationCommand.NavigationParams
import navigation.NavigationDestinationMapper
import navigation.Navigator
import network.ApiError
import org.iu.learn.domain.model.ForceUpdateData
import presentation.BaseViewModel
import presentation.MainMapper
import presentation.MicroAppNavigation
import presentation.ScreenState
import presentation.ScreenState.ForceUpdateState
import routes.toRoute
import session.SessionState
import analytics.AnalyticsTracker
import usecase.DownloadsUseCase
import usecase.ForceAppUpdateUseCase
import usecase.MicroAppUseCase
import usecase.NetworkStatusUseCase
import usecase.RemoteConfigUseCase
import usecase.SessionUseCase
import usecase.SettingsUseCase
import usecase.UseCases
import usecase.UserFeedbackUseCase
import usecase.UserProfileUseCase
import android.app.Activity
import android.content.pm.ActivityInfo
import core.ScreenConfiguration
import core.ScreenSize
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import androidx.lifecycle.asFlow
import main.MainViewData

/**
 * Serves as the CommandSource for user commands by delegating to the injected queue, which
 * SnackbarErrorCollector also pushes into.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val downloadCommandViewDataMapper: DownloadCommandViewDataMapper,
    private val mainMapper: MainMapper,
    private val navigationDestinationMapper: NavigationDestinationMapper,
    private val navigation: Navigator,
    private val localeWrapper: LocaleWrapper,
    private val mutableCommandQueue: CommandQueue<UserCommand>,
    private val analyticsTracker: AnalyticsTracker,
    useCases: UseCases,
    exceptionHandlerProvider: ExceptionHandlerProvider
) : BaseViewModel(useCases, exceptionHandlerProvider), CommandSource<UserCommand> {

    /**
     * Each use case is read from useCases once, at construction; the ones reached through get()
     * are obtained here rather than on first use.
     */
    private val remoteConfigUseCase: RemoteConfigUseCase = useCases.remoteConfigUseCase.get()
    /**
     * Written only by UserCollector; updateUiState reads it on every call to refresh userName and
     * hasUser.
     */
    private var user: User? = null
    private val sessionUseCase: SessionUseCase = useCases.sessionUseCase
    private val downloadQueueUseCase = useCases.downloadQueueUseCase
    private val userUseCase: UserProfileUseCase = useCases.userProfileUseCase
    private val networkStatusUseCase: NetworkStatusUseCase = useCases.networkStatusUseCase
    private val microAppUseCase: MicroAppUseCase = useCases.microAppUseCase.get()
    private val userFeedbackUseCase: UserFeedbackUseCase = useCases.userFeedbackUseCase.get()
    private val settingsUseCase: SettingsUseCase = useCases.settingsUseCase
    private val downloadsUseCase: DownloadsUseCase = useCases.downloadsUseCase
    private val forceAppUpdateUseCase: ForceAppUpdateUseCase = useCases.forceAppUpdateUseCase.get()

    /**
     * Every command read from navigation.commands first runs navigateTo, so navigation visibility,
     * route and title change before the command is mapped into a MicroAppNavigation.
     */
    val navigationFlow: Flow<MicroAppNavigation> =
        NavigationFlow(navigation.commands.onEach { navigateTo(it.destination) }, this)

    /**
     * Initial state holds a closed drawer, the courses title and the "splashScreen" values.
     * Because user is still null at this point, the name argument is always empty here.
     */
    private val uiState = MutableLiveData(
        ScreenState(
            null,
            false,
            false,
            null,
            false,
            false,
            user?.name.orEmpty(),
            DrawerValue.Closed,
            "splashScreen",
            "splashScreen",
            false,
            false,
            null,
            TitleText(R.string.courses_title),
            false,
            false
        )
    )
    val state: LiveData<ScreenState> = uiState
    /**
     * Wraps this ViewModel during construction, so downloadQueueUseCase must stay declared above.
     * asLiveData collects only while the LiveData has an active observer.
     */
    val downloadCommands = DownloadCommandFlow(downloadQueueUseCase.commands, this).asLiveData()
    /**
     * Created with a null argument and passed to every launch below except the one in
     * onMicroAppDismissRequest.
     */
    private val exceptionHandler = exceptionHandlerProvider.create(null)

    /**
     * Only members declared above this block are initialised when it runs. The collectors started
     * here touch only those members and constructor properties.
     */
    init {
        viewModelScope.launch(exceptionHandler) {
            userUseCase.observeUser().collect(UserCollector(this@MainViewModel))
        }
        viewModelScope.launch(exceptionHandler) {
            downloadsUseCase.repository.observeSettings().collect(SettingsCollector(this@MainViewModel))
        }
        viewModelScope.launch(exceptionHandler) {
            // Collects only for the side effect of navigationFlow's onEach, which keeps the screen
            // state in step with each navigator command; the mapped values are discarded.
            navigationFlow.collect()
        }
        viewModelScope.launch(exceptionHandler) {
            // Each network state change recomputes whether additional resources are available,
            // through SessionStateCollector.
            networkStatusUseCase.state.collect(SessionStateCollector(this@MainViewModel))
        }
        viewModelScope.launch(exceptionHandler) {
            remoteConfigUseCase.fetch()
        }
        viewModelScope.launch(exceptionHandler) {
            sessionUseCase.errors.collect(SnackbarErrorCollector(this@MainViewModel))
        }
        viewModelScope.launch(exceptionHandler) {
            remoteConfigUseCase.observeForceUpdate().collect(ForceUpdateCollector(this@MainViewModel))
        }
    }

    /**
     * Starts as null and changes only through setSupportEmail; it is one of the three inputs to
     * viewData.
     */
    private val supportEmail = MutableStateFlow<String?>(null)
    private val mutableScreenOrientation = MutableLiveData<Int>()

    /** Phones are held in portrait; larger windows turn freely. */
    val screenOrientation: LiveData<Int> = mutableScreenOrientation

    /**
     * Started eagerly with null as its first value, so readers see null until the repository emits
     * settings.
     */
    val settings: StateFlow<UserSettings?> =
        downloadsUseCase.repository.observeSettings().stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * combine emits only after all three sources have emitted at least once, so viewData stays
     * null until screen state, email and the download list are all present. After that, any change
     * in one of them re-runs mainMapper.map.
     */
    val viewData: StateFlow<MainViewData?> =
        combine(state.asFlow(), supportEmail, DownloadCommandFlow(downloadQueueUseCase.commands, this)) { screen, email, commands ->
            mainMapper.map(screen, email, commands)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * With an unlimited buffer, send never suspends, and commands that arrive while no one
     * collects are kept until the activity collects them.
     */
    private val navigationChannel = Channel<MicroAppNavigation>(Channel.UNLIMITED)

    /** The navigation commands for the activity's nav controller, each delivered once. */
    val navigationEvents: Flow<MicroAppNavigation> = navigationChannel.receiveAsFlow()

    init {
        viewModelScope.launch(exceptionHandler) {
            // This collection maps commands without the onEach step, so navigateTo runs only once
            // per command, through the collection in the first init block.
            NavigationFlow(navigation.commands, this@MainViewModel).collect { navigationChannel.send(it) }
        }
    }

    /**
     * Delegates to the force-update use case, which needs the current Activity.
     */
    fun resumeAppUpdate(activity: Activity) {
        forceAppUpdateUseCase.resumeAppUpdate(activity)
    }

    fun onSnackbarActionPerformed(key: String) {
        sessionUseCase.onActionPerformed(key)
    }

    fun onSnackbarDismissed(key: String) {
        sessionUseCase.onDismissed(key)
    }

    fun setSupportEmail(email: String?) {
        supportEmail.value = email
    }

    /** Hides a closable forced-update dialog. */
    fun onForceUpdateDismissed() {
        // A dialog that is not closable stays visible. Dismissing it only changes
        // isForceUpdateVisible, so the stored forceUpdate content remains for the next time it is
        // shown.
        if (state.value?.forceUpdate?.isClosable == true) updateUiState(isForceUpdateVisible = false)
    }

    fun updateScreenConfiguration(configuration: ScreenConfiguration) {
        // COMPACT windows are locked to portrait, and every other size leaves rotation to the
        // system.
        val orientation = if (configuration.size == ScreenSize.COMPACT) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        // Writes only on a real change, so observers do not receive a repeated orientation.
        if (mutableScreenOrientation.value != orientation) mutableScreenOrientation.value = orientation
    }

    /**
     * Closes the drawer and records the destination before asking the navigator to go there.
     */
    private suspend fun navigateToRootSuspending(destination: NavigationDestination) {
        updateDrawerState(DrawerValue.Closed, destination)
        // Pops back to HOME while keeping HOME itself (inclusive is false) and asks for the back
        // stack to be cleared, so the destination opens as a root screen.
        navigation.navigate(
            NavigationCommand(
                destination,
                popUpTo = NavigationParams(NavigationDestination.HOME, false),
                clearBackStack = true
            )
        )
    }

    // Sends a copy of the event that carries the given label.
    fun trackEvent(event: AnalyticsEvent, label: Int) {
        // The location list is replaced by a single entry, the label in decimal, so label 3 gives
        // ["3"].
        analyticsTracker.track(event.copy(location = listOf(label.toString())))
    }

    fun onMicroAppDismissRequest() {
        viewModelScope.launch {
            // Issues a BACK command through the navigator. The command then reaches navigateTo
            // through navigationFlow, which hides the navigation bar because BACK is not a
            // top-level destination.
            navigation.navigate(NavigationCommand(NavigationDestination.BACK))
        }
    }

    fun onNavigateToAnyRootDestination(destination: NavigationDestination) {
        viewModelScope.launch(exceptionHandler) {
            navigateToRootSuspending(destination)
        }
    }

    /**
     * Maps a route string to a destination and only updates the screen state through navigateTo;
     * no navigator command is sent.
     */
    fun navigateFromRoute(route: String) {
        // Matching is by prefix and the first match wins, so order matters. "discoverySearch?q=x"
        // hits DISCOVERY_SEARCH only because it is tested before "discovery", which would also
        // match. A route that matches no prefix leaves the state unchanged.
        val destination = when {
            route.startsWith("back") -> NavigationDestination.BACK
            route.startsWith("bookReader") -> NavigationDestination.BOOK_READER
            route.startsWith("courseDetails") -> NavigationDestination.COURSE_DETAILS
            route.startsWith("debug") -> NavigationDestination.DEBUG
            route.startsWith("discoverySearch") -> NavigationDestination.DISCOVERY_SEARCH
            route.startsWith("discovery") -> NavigationDestination.DISCOVERY
            route.startsWith("downloads") -> NavigationDestination.DOWNLOADS
            route.startsWith("downloadSettings") -> NavigationDestination.DOWNLOAD_SETTINGS
            route.startsWith("example") -> NavigationDestination.IU_DESIGN_COMPONENTS_OVERVIEW
            route.startsWith("flashCards") -> NavigationDestination.FLASH_CARDS
            route.startsWith("subDestinationFlashCards") -> NavigationDestination.FLASH_CARDS_SUB
            route.startsWith("home") -> NavigationDestination.HOME
            route.startsWith("login") -> NavigationDestination.LOGIN
            route.startsWith("support") -> NavigationDestination.SUPPORT
            route.startsWith("additionalResources") -> NavigationDestination.ADDITIONAL_RESOURCES
            route.startsWith("settings") -> NavigationDestination.SETTINGS
            route.startsWith("splashScreen") -> NavigationDestination.SPLASH_SCREEN
            route.startsWith("listen") -> NavigationDestination.LISTEN
            else -> null
        }

        destination?.let { navigateTo(it) }
    }

    private fun navigateTo(destination: NavigationDestination) {
        // The seven top-level destinations show the navigation bar, and every other destination
        // hides it. The same seven are the only ones that get a new title in updateUiState. Going
        // from HOME to COURSE_DETAILS therefore hides navigation but keeps the courses title.
        updateUiState(
            isNavigationVisible =
            when (destination) {
                NavigationDestination.ADDITIONAL_RESOURCES, NavigationDestination.FLASH_CARDS,
                NavigationDestination.HOME, NavigationDestination.SETTINGS, NavigationDestination.SUPPORT,
                NavigationDestination.DEBUG, NavigationDestination.DISCOVERY -> true
                else -> false
            },
            destination = destination
        )
    }

    /**
     * Does nothing before any state exists. Otherwise it writes only if the drawer value differs
     * or the destination's route differs from the stored route. Closing an already-closed drawer
     * on the same route therefore causes no LiveData emission.
     */
    fun updateDrawerState(newDrawerValue: DrawerValue, destination: NavigationDestination?) {
        val currentState = state.value
        if (currentState != null &&
            (newDrawerValue != currentState.drawerValue || destination?.toRoute() != currentState.route)
        ) {
            updateUiState(drawerValue = newDrawerValue, destination = destination)
        }
    }

    fun setPageTitle(subtitle: String) {
        // Changes only the subtitle, leaving title and route untouched; it does nothing while no
        // state is stored.
        uiState.value?.let { uiState.value = it.copy(subtitle = subtitle) }
    }

    override fun onCommandHandled(amount: Long) {
        // Forwarded to the shared queue, which receives snackbar commands from
        // SnackbarErrorCollector.
        mutableCommandQueue.onCommandHandled(amount)
    }

    override fun getCommands(): Flow<Event<UserCommand>> {
        return mutableCommandQueue.getCommands()
    }

    // Null arguments keep the current value; forceUpdate is always replaced.
    private fun updateUiState(
        isNavigationVisible: Boolean? = null,
        isLoading: Boolean? = null,
        drawerValue: DrawerValue? = null,
        isAdditionalResourcesAvailable: Boolean? = null,
        destination: NavigationDestination? = null,
        isForceUpdateVisible: Boolean? = null,
        forceUpdate: ForceUpdateState? = null,
        isBackButtonVisible: Boolean? = null,
        overlay: ScreenState.Overlay? = null,
        showDownloadCommands: Boolean? = null
    ) {
        // A null destination gives a null route, which keeps the stored route.
        val route: String? = destination?.toRoute()

        // Nothing is written while the LiveData holds no value.
        uiState.value?.let { uiState ->
            val userName: String? = user?.name
            // Only the seven top-level destinations pick a title. Any other destination, or none,
            // keeps the previous title.
            val title: TitleText? = when (destination) {
                NavigationDestination.HOME -> TitleText(R.string.courses_title)
                NavigationDestination.DISCOVERY -> TitleText(R.string.discovery_title)
                NavigationDestination.ADDITIONAL_RESOURCES -> TitleText(R.string.additionalResources_title)
                NavigationDestination.FLASH_CARDS -> TitleText(R.string.flashCards_topbar_title)
                NavigationDestination.SUPPORT -> TitleText(R.string.support_title)
                NavigationDestination.SETTINGS -> TitleText(R.string.settings_title)
                NavigationDestination.DEBUG -> TitleText(R.string.debugmode_label)
                else -> null
            }

            // Any call that leaves forceUpdate out keeps it, so the dialog keeps its content.
            this.uiState.value = uiState.copy(
                isLoading = isLoading ?: uiState.isLoading,
                isAdditionalResourcesAvailable = isAdditionalResourcesAvailable
                    ?: uiState.isAdditionalResourcesAvailable,
                drawerValue = drawerValue ?: uiState.drawerValue,
                isNavigationVisible = isNavigationVisible ?: uiState.isNavigationVisible,
                isForceUpdateVisible = isForceUpdateVisible ?: uiState.isForceUpdateVisible,
                forceUpdate = forceUpdate ?: uiState.forceUpdate,
                isBackButtonVisible = isBackButtonVisible ?: uiState.isBackButtonVisible,
                overlay = overlay ?: uiState.overlay,
                showDownloadCommands = showDownloadCommands ?: uiState.showDownloadCommands,
                userName = userName.orEmpty(),
                route = route ?: uiState.route,
                title = title ?: uiState.title,
                hasUser = user != null
            )
        }
    }

    /**
     * Stores each emitted user before refreshing state, so updateUiState sees the new name and
     * hasUser becomes true.
     */
    private class UserCollector(private val model: MainViewModel) : FlowCollector<User> {
        override suspend fun emit(user: User) {
            model.user = user
            model.updateUiState()
        }
    }

    /**
     * Mirrors the showDownloadCommands setting into the screen state each time settings are
     * emitted.
     */
    private class SettingsCollector(private val model: MainViewModel) : FlowCollector<UserSettings> {
        override suspend fun emit(settings: UserSettings) {
            model.updateUiState(
                showDownloadCommands = settings.showDownloadCommands
            )
        }
    }

    private class SessionStateCollector(private val model: MainViewModel) : FlowCollector<SessionState> {
        override suspend fun emit(sessionState: SessionState) {
            // Online states always offer additional resources; the others only when the micro app is available.
            when (sessionState) {
                SessionState.WIFI, SessionState.MOBILE -> model.updateUiState(isAdditionalResourcesAvailable = true)
                SessionState.DISCONNECTED, SessionState.UNKNOWN -> {
                    // The micro app is looked up with false as its second argument. Additional
                    // resources are offered offline only if this returns a non-null app.
                    val microApp = model.microAppUseCase.getMicroApp(MicroAppId.ADDITIONAL_RESOURCES, false)
                    model.updateUiState(isAdditionalResourcesAvailable = microApp != null)
                }
            }
        }
    }

    private class SnackbarErrorCollector(private val model: MainViewModel) :
        FlowCollector<SnackbarError> {
        override suspend fun emit(error: SnackbarError) {
            // The snackbar id comes from the counter on mainMapper, read and then incremented, so
            // each snackbar gets the next number.
            model.mutableCommandQueue.push(UserCommand.Snackbar(
                id = model.mainMapper.snackbarId++,
                key = error.key,
                message = when (error) {
                    is SnackbarError.Failure -> when (val apiError = error.error) {
                        is ApiError.HttpError -> {
                            // HTTP 401 gets the session-expired text. Any other code, for example
                            // 500, gets the generic retry text with "\n#500" as its format
                            // argument. Non-HTTP failures get the generic text with no code.
                            when (apiError.code) {
                                401 -> TitleText(R.string.error_sessionExpired)
                                else -> TitleText(R.string.error_goneWrongRetryStatusCode_text, listOf("\n#${apiError.code}"))
                            }
                        }
                        else -> TitleText(R.string.error_goneWrongRetry_text)
                    }
                    is SnackbarError.Message -> {
                        // Message errors bring their own resource id and format arguments, have no
                        // action label and use the short duration. Failures get a retry action and
                        // the long duration.
                        TitleText(error.resId, error.formatArgs)
                    }
                },
                actionLabel = when (error) {
                    is SnackbarError.Failure -> TitleText(R.string.action_retry)
                    else -> null
                },
                duration = when (error) {
                    is SnackbarError.Failure -> SnackbarDuration.Long
                    else -> SnackbarDuration.Short
                }
            ))
        }
    }

    /**
     * Turns each remote-config force-update emission into dialog state.
     */
    private class ForceUpdateCollector(private val model: MainViewModel) :
        FlowCollector<ForceUpdateData> {
        /**
         * Every emission shows the dialog again and replaces its content.
         */
        override suspend fun emit(data: ForceUpdateData) {
            model.updateUiState(
                isForceUpdateVisible = true,
                forceUpdate = ForceUpdateState(
                    title = data.title,
                    content = data.message,
                    buttonLabel = data.actionText,
                    buttonLink = data.actionUrl,
                    isClosable = data.isClosable
                )
            )
        }
    }

    /**
     * A cold flow: each collection builds a fresh NavigationMapper over the upstream commands, so
     * the two collectors above map every command independently.
     */
    private class NavigationFlow(
        private val upstream: Flow<NavigationCommand>,
        private val model: MainViewModel
    ) : Flow<MicroAppNavigation> {
        override suspend fun collect(collector: FlowCollector<MicroAppNavigation>) {
            val commandMapper = NavigationMapper(collector, model)
            upstream.collect(commandMapper)
        }
    }

    private class NavigationMapper(
        private val collector: FlowCollector<MicroAppNavigation>,
        private val model: MainViewModel
    ) : FlowCollector<NavigationCommand> {
        override suspend fun emit(command: NavigationCommand) {
            // Each "{key}" placeholder is replaced by its parameter value. With params id to 7, a
            // route containing "{id}" ends up with "7" in that place. Placeholders without a
            // parameter stay as written.
            var route = command.destination.toRoute()
            command.params?.forEach { (key, value) ->
                route = route.replace("{$key}", value)
            }

            // Runs after the parameter substitution, so a supplied bookCycleId is used, and only a
            // leftover placeholder becomes the literal text "null".
            if (command.destination == NavigationDestination.BOOK_READER) route = route.replace("{bookCycleId}", "null")

            collector.emit(
                MicroAppNavigation(
                    route = route,
                    params = command.popUpTo?.let {
                        // popUpTo is passed on as its destination's route plus the inclusive flag;
                        // without popUpTo, params is null.
                        MicroAppNavigation.Params(
                            it.destination.toRoute(),
                            it.inclusive
                        )
                    },
                    shouldClearHistory = command.clearBackStack
                )
            )
        }
    }

    /**
     * Like NavigationFlow, it builds a new mapper on each collection, so viewData and
     * downloadCommands each map the queue separately.
     */
    private class DownloadCommandFlow(
        private val upstream: Flow<List<DownloadCommand>>,
        private val model: MainViewModel
    ) : Flow<ArrayList<DownloadCommandViewData>> {
        override suspend fun collect(collector: FlowCollector<ArrayList<DownloadCommandViewData>>) {
            val commandMapper = DownloadCommandMapper(collector, model)
            upstream.collect(commandMapper)
        }
    }

    private class DownloadCommandMapper(
        private val collector: FlowCollector<ArrayList<DownloadCommandViewData>>,
        private val model: MainViewModel
    ) : FlowCollector<List<DownloadCommand>> {
        override suspend fun emit(value: List<DownloadCommand>) {
            // Each queued command keeps only its episode id, cycle id and action. The order of the
            // list is preserved, and an empty queue gives an empty list.
            collector.emit(value.map { downloadCommand ->
                DownloadCommandViewData(
                    episodeId = downloadCommand.episode.id,
                    cycleId = downloadCommand.cycle.id,
                    action = downloadCommand.action
                )
            } as ArrayList)
        }
    }
}
