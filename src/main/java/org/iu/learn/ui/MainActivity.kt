/*
 * Hosts the app's Compose UI in one activity. onCreate sets the content, and IUApp collects view
 * data, settings and one-off user commands from MainViewModel. IUApp derives the theme and locale
 * from the settings, then wraps MainScaffold in IuTheme and the injected image loader.
 * MainScaffold creates the navigation controller and stores it in a field that onBackPressed,
 * MainView and the navigation-event collector all read; MainView places the NavHost, whose routes
 * come from navGraph, under an animated top bar. Commands are shown as dialogs or snackbars and
 * reported back to the view model by event id, while onStart, onResume and onStop drive the media
 * service and app-update calls.
 */
package org.iu.learn.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import coil.ImageLoader
import coil.compose.LocalImageLoader
import com.sydero.BuildConfig
import com.sydero.R
import command.GeneralDialog
import command.UserCommand
import command.UserCommandDialog
import common.Event
import common.LocalScreenConfiguration
import common.ProvideScreenConfiguration
import dagger.hilt.android.AndroidEntryPoint
import io.sentry.Breadcrumb
import io.sentry.Sentry
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import language.toLanguage
import main.MainViewData
import navigation.ObserveLifecycle
import navigation.navigateTo
import presentation.MicroAppNavigation
import org.iu.learn.ui.media.MediaService
import preferences.toPreferenceKey
import settings.Language
import settings.ThemeMode
import sheet.BottomSheet
import text.asString
import theme.IuTheme
import topbar.MainTopBar
import topbar.NavHostInner

@AndroidEntryPoint
class MainActivity : ComponentActivity() {
    /**
     * Assigned by MainScaffold each time it composes. The NavHost in MainView and the collector of
     * navigation events use it without a check, so they must only run after MainScaffold has set
     * it.
     */
    private lateinit var navController: NavHostController
    private val viewModel: MainViewModel by viewModels()
    /**
     * A field rather than remembered state, so the scaffold, the snackbar commands and
     * onBackPressed all share one instance for the life of this activity object.
     */
    private val snackbarHostState = SnackbarHostState()

    @Inject
    lateinit var imageLoader: ImageLoader
    /**
     * Holds the coroutine launched by the latest onStart, so a repeat start or an onStop can
     * cancel it.
     */
    private var mediaServiceJob: Job? = null

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed pops the back stack first, so the route read here is the destination
        // now showing. The view model is told about it, and nothing is reported when no entry is
        // left or the scaffold, which sets navController, has not been composed yet.
        if (::navController.isInitialized) navController.currentBackStackEntry?.destination?.route?.let { viewModel.navigateFromRoute(it) }
        // The snackbar of the screen left behind goes with it, so that it does not cover the screen now showing.
        snackbarHostState.currentSnackbarData?.dismiss()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Every orientation the view model emits while this activity is at least started is
        // applied to the window; the SuppressLint on onCreate covers this assignment.
        viewModel.screenOrientation.observe(this) { requestedOrientation = it }

        setContent {
            // IUApp is composed inside ProvideScreenConfiguration with this activity, and IUApp
            // reads LocalScreenConfiguration.current on each recomposition.
            ProvideScreenConfiguration(this) {
                IUApp(viewModel)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from another activity such as an update
        // screen, and passes the activity itself.
        viewModel.resumeAppUpdate(this)
    }

    override fun onStart() {
        super.onStart()
        // Builds an explicit intent to MediaService carrying the start action, then starts the
        // service with it.
        val startMediaService: (Context) -> Unit = { context ->
            val intent = Intent(context, MediaService::class.java)
            intent.action = "org.iu.learn.ui.media.MEDIA_SERVICE_ACTION_START_SERVICE"
            context.startService(intent)
        }
        // Any job still pending from an earlier start is cancelled first, so at most one launch
        // request is outstanding.
        mediaServiceJob?.cancel()
        mediaServiceJob = lifecycleScope.launch { startMediaService(this@MainActivity) }
    }

    override fun onStop() {
        super.onStop()
        // Only an active job is cancelled and cleared; a job that has already finished stays in
        // the field until the next onStart replaces it.
        if (mediaServiceJob?.isActive == true) {
            mediaServiceJob?.cancel()
            mediaServiceJob = null
        }
    }

    @Composable
    fun HandleIuUserCommand(
        event: Event<UserCommand>,
        viewModel: MainViewModel,
        snackbarHostState: SnackbarHostState,
    ) {
        // Event carries both the command and the id that is reported back once the command has
        // been dealt with.
        when (val command = event.content) {
            is UserCommand.Dialog -> {
                UserCommandDialog(command, event)
                // A dialog is marked handled in the same composition that shows it, not when it is
                // closed.
                this@MainActivity.viewModel.onCommandHandled(event.id)
            }
            is UserCommand.Snackbar -> {
                val message = command.message.asString()
                val actionLabel = command.actionLabel?.asString()
                // Keyed on the event, so a new event cancels a snackbar still waiting here. The
                // cancelled showSnackbar throws, so neither result callback nor onCommandHandled
                // runs for the old event.
                LaunchedEffect(event) {
                    // showSnackbar suspends until the snackbar ends. For example, a tap on the
                    // action gives ActionPerformed, so onSnackbarActionPerformed(command.key) runs
                    // and then onCommandHandled(event.id).
                    when (snackbarHostState.showSnackbar(message, actionLabel, command.duration)) {
                        SnackbarResult.Dismissed -> viewModel.onSnackbarDismissed(command.key)
                        SnackbarResult.ActionPerformed -> viewModel.onSnackbarActionPerformed(command.key)
                    }
                    this@MainActivity.viewModel.onCommandHandled(event.id)
                }
            }
            else -> {}
        }
    }

    @Composable
    fun IUApp(viewModel: MainViewModel) {
        val viewData by viewModel.viewData.collectAsState()
        val settings by viewModel.settings.collectAsState()
        // Starts at null, so no command is handled until the flow first emits.
        val userCommand by viewModel.getCommands().collectAsState(null)
        userCommand?.let { HandleIuUserCommand(it, viewModel, snackbarHostState) }
        // Called on every recomposition of IUApp, not only when the configuration changes.
        viewModel.updateScreenConfiguration(LocalScreenConfiguration.current)

        viewData?.route?.let { route ->
            LaunchedEffect(route) {
                Sentry.addBreadcrumb(Breadcrumb.navigation("appStartup", route))
            }
        }

        // The stored value is compared with the preference keys. A null settings object, or an
        // unknown key, falls back to the system setting exactly as AUTO does.
        val darkTheme = when (settings?.themeMode) {
            ThemeMode.DARK.toPreferenceKey() -> true
            ThemeMode.LIGHT.toPreferenceKey() -> false
            ThemeMode.AUTO.toPreferenceKey() -> isSystemInDarkTheme()
            else -> isSystemInDarkTheme()
        }

        // A null settings object, SYSTEM, or any other value maps to the first locale of the
        // current configuration; only GERMAN and ENGLISH override it.
        val appLocale = when (settings?.language?.toLanguage()) {
            Language.GERMAN -> Locale.GERMAN
            Language.ENGLISH -> Locale.ENGLISH
            Language.SYSTEM -> LocalConfiguration.current.locales[0]
            else -> LocalConfiguration.current.locales[0]
        }
        // A copy is made so the ambient configuration is not mutated. The context built from it
        // resolves strings in appLocale and feeds both IuTheme and the support email below.
        val config = Configuration(LocalConfiguration.current)
        config.setLocale(appLocale)
        val context = LocalContext.current.createConfigurationContext(config)

        // The request is composed only while the view data asks for it.
        if (viewData?.requestNotificationPermission == true) {
            RequestNotificationPermissions()
        }

        // Define the app theme and provide it to the UI
        IuTheme(darkTheme, context.resources) {
            ProvideImageLoader(imageLoader) {
                // Until the first view data arrives, nothing is composed inside the theme, and so
                // no NavHost exists yet.
                viewData?.let { MainScaffold(it, viewModel.navigationEvents, snackbarHostState, onDialogDismiss = viewModel::onForceUpdateDismissed) }
            }
        }

        // Open email client
        viewData?.supportEmail?.let { email ->
            val appResources = context.resources
            // Strings come from the locale-specific context, so the subject and body follow the
            // in-app language, not the system one.
            val appName = appResources.getString(R.string.app_name)
            val device = "${Build.MANUFACTURER} ${Build.DEVICE} ${Build.MODEL}"
            val os = "Android ${Build.VERSION.RELEASE}"
            val subject = appResources.getString(R.string.support_email_topic, appName)
            val body = appResources.getString(
                R.string.support_email_template,
                appName,
                BuildConfig.FLAVOR,
                BuildConfig.VERSION_NAME,
                BuildConfig.VERSION_CODE.toString(),
                device,
                os,
            )
            // The address from viewData goes into cc, and the subject and body are placed into the
            // URI as they were formatted.
            val uri = Uri.parse("mailto:support@mail.example?cc=$email&subject=$subject&body=$body")
            val emailIntent = Intent(Intent.ACTION_VIEW, uri)
            // runCatching swallows the failure when no activity can handle the intent, so the tap
            // then does nothing.
            runCatching { startActivity(emailIntent) }
            // Clearing the address stops the next recomposition from launching the email app
            // again.
            viewModel.setSupportEmail(null)
        }
    }

    @Composable
    fun MainView(
        viewData: MainViewData,
        navHostInner: NavHostInner = NavHostInner(0),
    ) {
        ConstraintLayout(modifier = Modifier.fillMaxSize()) {
            val (topBar, content) = createRefs()
            Box(
                modifier = Modifier.constrainAs(content) {
                    start.linkTo(parent.start)
                    bottom.linkTo(parent.bottom)
                    // Content starts below the top bar only while it is shown
                    top.linkTo(if (!viewData.showTopBar) parent.top else topBar.bottom)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
            ) {
                // The start destination is whatever route the view data holds when the graph is
                // first built. navController must already have been set by MainScaffold.
                NavHost(navController = navController, startDestination = viewData.route) {
                    navGraph()
                }
            }
            // Declared after the content so the top bar is drawn above it. When showTopBar turns
            // false, the content moves up to the parent top at once while the bar fades out.
            AnimatedTopBar(
                Modifier.constrainAs(topBar) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                    end.linkTo(parent.end)
                },
                viewData,
                navHostInner,
            )
        }
    }

    @Composable
    private fun MainScaffold(
        viewData: MainViewData,
        navigationEvents: Flow<MicroAppNavigation>,
        snackbarHostState: SnackbarHostState,
        navHostInner: NavHostInner = NavHostInner(0),
        onBottomSheetDismiss: () -> Unit = {},
        onDialogDismiss: () -> Unit = {},
    ) {
        // The remembered controller survives recomposition, and writing it to the field on each
        // pass keeps the field pointing at the live instance.
        val controller = rememberNavController()
        controller.ObserveLifecycle()
        navController = controller
        ShowDialog(viewData, onDialogDismiss)
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            scaffoldState = rememberScaffoldState(snackbarHostState = snackbarHostState),
            snackbarHost = { SnackbarHost(it) },
        ) { _ ->
            LaunchedEffect(navigationEvents) {
                // The collector lives as long as the scaffold content stays composed and restarts
                // only if a different flow is passed in; each emitted route is forwarded to
                // navigateTo.
                navigationEvents.collect { route -> navController.navigateTo(route) }
            }
            MainView(viewData, navHostInner)
        }
        // A sheet is shown only when the flag is set and a sheet is present. onBottomSheetDismiss
        // is left at its empty default by the only caller, MainScaffold from IUApp.
        if (viewData.showBottomSheet) {
            viewData.bottomSheet?.let { BottomSheet(it, onBottomSheetDismiss) }
        }
    }

    @Composable
    fun ShowDialog(
        viewData: MainViewData?,
        onDismissRequest: () -> Unit = {},
    ) {
        // A dialog is shown only when showDialog is true and dialog is non-null; a null viewData
        // shows nothing.
        if (viewData?.showDialog == true) {
            viewData.dialog?.let { GeneralDialog(it, onDismissRequest) }
        }
    }

    @Composable
    private fun ProvideImageLoader(imageLoader: ImageLoader, content: @Composable () -> Unit) {
        // Coil composables below this point use this loader through LocalImageLoader.
        CompositionLocalProvider(LocalImageLoader provides imageLoader) {
            content()
        }
    }

    @Composable
    private fun AnimatedTopBar(
        modifier: Modifier,
        viewData: MainViewData,
        navHostInner: NavHostInner,
    ) {
        // AnimatedVisibility keeps MainTopBar composed until the fade-out finishes, then removes
        // it.
        AnimatedVisibility(
            visible = viewData.showTopBar,
            modifier = modifier,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            MainTopBar(viewData, navHostInner)
        }
    }

    @Composable
    private fun KeepScreenOn() {
        // The flag is added when the composable enters composition and cleared in onDispose when
        // it leaves, for example when the book reader destination is popped.
        DisposableEffect(Unit) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            onDispose { window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
        }
    }

    @Composable
    fun RequestNotificationPermissions() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so nothing is requested on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val context = LocalContext.current
            val permissionLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { }
            // The grant state is read once and remembered. The launcher's empty callback never
            // updates it, so a result does not change this value within the same composition.
            val permissionGranted by remember {
                mutableStateOf(
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                )
            }

            // Runs once each time this composable enters composition, and prompts only if the
            // permission was missing at that point.
            LaunchedEffect(Unit) {
                if (!permissionGranted) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    /**
     * Registers every route name that the view model, navigation events or navigateTo may send; an
     * unregistered route has no destination in this graph.
     */
    private fun NavGraphBuilder.navGraph() {
        composable("home") { HomeScreen() }
        composable("login") { LoginScreen() }
        composable("example") { ExampleScreen() }
        // The argument is read back with getString, which gives null if the key is absent, and the
        // screen receives that nullable value.
        composable(
            "courseDetails/{courseCode}",
            arguments = listOf(navArgument("courseCode") { type = NavType.StringType }),
        ) { entry ->
            CourseDetailsScreen(entry.arguments?.getString("courseCode"))
        }
        composable("settings") { SettingsScreen() }
        composable("debug") { DebugScreen() }
        composable("downloads") { DownloadsScreen() }
        composable("downloadSettings") { DownloadSettingsScreen() }
        // bookCycleId is declared nullable, so the reader receives null when the route carries no
        // value for it.
        composable(
            "bookReader/{bookCourseCode}/{bookCycleId}",
            arguments = listOf(
                navArgument("bookCourseCode") { type = NavType.StringType },
                navArgument("bookCycleId") { type = NavType.StringType; nullable = true },
            ),
        ) { entry ->
            KeepScreenOn()
            // The book reader, like support, additional resources and both flash card screens, is
            // given the activity's MainViewModel rather than one of its own.
            BookReaderScreen(
                entry.arguments?.getString("bookCourseCode"),
                entry.arguments?.getString("bookCycleId"),
                viewModel,
            )
        }
        composable("splashScreen") { SplashScreen() }
        composable(
            "listen/{listenCourseCode}/{cycleId}",
            arguments = listOf(
                navArgument("listenCourseCode") { type = NavType.StringType },
                navArgument("cycleId") { type = NavType.StringType },
            ),
        ) { entry ->
            ListenScreen(
                entry.arguments?.getString("listenCourseCode"),
                entry.arguments?.getString("cycleId"),
            )
        }
        composable("discovery") { DiscoveryScreen() }
        composable("discoverySearch") { DiscoverySearchScreen() }
        composable("support") { SupportScreen(viewModel) }
        composable("additionalResources") { AdditionalResourcesScreen(viewModel) }
        composable("flashCards") { FlashCardsScreen(viewModel) }
        composable("subDestinationFlashCards") { SubDestinationFlashCardsScreen(viewModel) }
    }
}
