/*
 * Drives MainActivity under Robolectric and checks, through the shadows of its WebView, main
 * looper, toasts and started intents, what the activity loads and shows. The cases cover launches,
 * notification extras, drawer picks, followed links, page-load errors, the back key, file picking
 * and downloads. Each test first builds the activity with launch or launchFromLauncher, which
 * store it in the shared activity field, and every other helper reads that field, so none of them
 * may run before a launch. The expected dashboard address is rebuilt by dashboardUrl from the same
 * FirebaseMessaging token and Build fields. It therefore matches only while getInstance hands back
 * the same object whose token the activity read.
 */
package com.ixtaza.citro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.AdditionalMatchers.aryEq;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.Tasks;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch and replaced by each later launch; tests that launch several times read only
     * the newest activity.
     */
    private MainActivity activity;

    /**
     * setup takes the activity through create, start, resume and visible, then the main looper is
     * drained so anything the activity posted while starting has run before the test asserts.
     */
    private void launch(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Uses the package's launch intent, as the home screen would, so the intent carries no extras
     * such as url.
     */
    private void launchFromLauncher() {
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Runs every task waiting on the main looper; work the activity posts stays pending until the
     * test drains the looper here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the last address passed to loadUrl on the activity's WebView, as recorded by its
     * shadow; it is null when nothing was loaded, which failedTokenShowsToast relies on.
     */
    private String lastUrl() {
        return shadowOf(activity.webView_wisphub).getLastLoadedUrl();
    }

    /**
     * getResult works here only because the token task is already complete; on a failed task it
     * throws. The token, maker and model go into the query as they are, without encoding, so the
     * space between maker and model stays a literal space.
     */
    private String dashboardUrl() {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        return activity.url_wisphub + "panel/clientes/?token_device=" + token + "&name_device="
                + Build.MANUFACTURER + " " + Build.MODEL + "&type_device=ANDROID";
    }

    /**
     * Simulates the page asking to navigate by handing the activity's WebViewClient a mocked
     * request that answers only getUrl. It returns the client's verdict, where true means the
     * client took the navigation over itself. The looper is drained afterwards so any load or
     * activity start the client posted is visible to the asserts.
     */
    private boolean follow(String url) {
        WebResourceRequest request = mock(WebResourceRequest.class);
        when(request.getUrl()).thenReturn(Uri.parse(url));
        boolean handled = shadowOf(activity.webView_wisphub).getWebViewClient()
                .shouldOverrideUrlLoading(activity.webView_wisphub, request);
        idle();
        return handled;
    }

    /**
     * Lets a drawer animation finish: it moves the looper clock on by one second, then
     * computeScroll makes the drawer apply the position its scroller has reached. Without that
     * call isDrawerOpen could still report the old state.
     */
    private void settle(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    /**
     * Searches only the direct children of the content frame for a snackbar_text view with exactly
     * this text; contentEquals compares the CharSequence without converting it. It returns false
     * when no child matches.
     */
    private boolean snackbarShows(String text) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView shown = content.getChildAt(i).findViewById(com.google.android.material.R.id.snackbar_text);
            if (shown != null && text.contentEquals(shown.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launcherOpensDashboardWithDeviceToken() {
        launchFromLauncher();
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(activity.webView_wisphub.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView_wisphub.getSettings().getDomStorageEnabled());
        assertTrue(activity.webView_wisphub.getSettings().getUserAgentString().endsWith("-app###F2FF00"));
        // The two tokens match because getInstance returns one shared object that keeps one token
        // for the whole process.
        assertEquals(dashboardUrl(), lastUrl());
    }

    @Test
    public void failedTokenShowsToast() {
        FirebaseMessaging messaging = mock(FirebaseMessaging.class);
        // Tasks.forException gives a task that has already failed, so no waiting is involved.
        when(messaging.getToken()).thenReturn(Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE")));
        // mockStatic makes getInstance return the mock only inside this block, so the launch and
        // the menu pick must happen here; after close the real getInstance is back.
        try (MockedStatic<FirebaseMessaging> firebase = mockStatic(FirebaseMessaging.class)) {
            firebase.when(FirebaseMessaging::getInstance).thenReturn(messaging);
            launchFromLauncher();
            NavigationView navigation = activity.findViewById(R.id.nav_view);
            // The dashboard entry is picked while the failing token is still in effect, so the
            // checks below cover the menu path as well as the launch.
            navigation.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
            idle();
        }
        assertEquals("Error al enviar la notificación", ShadowToast.getTextOfLatestToast());
        // Null means no page was loaded at all, neither at launch nor from the menu.
        assertNull(lastUrl());
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, activity.webView_wisphub.getVisibility());
    }

    @Test
    public void notificationUrlDecidesWhatOpens() {
        // A url extra on the wisphub.io host is expected to load directly, while one on another
        // host falls back to the dashboard.
        launch(new Intent(app, MainActivity.class).putExtra("url", "https://wisphub.io/aviso/"));
        assertEquals("https://wisphub.io/aviso/", lastUrl());

        launch(new Intent(app, MainActivity.class).putExtra("url", "https://other.example/aviso/"));
        assertEquals(dashboardUrl(), lastUrl());

        // An empty url with custom title and body extras is expected to start NotificationActivity
        // with them renamed to title and message, while the WebView still loads the dashboard
        // underneath.
        launch(new Intent(app, MainActivity.class).putExtra("url", "")
                .putExtra("message_title_custom", "Corte programado").putExtra("message_body_custom", "Mañana a las 9"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Corte programado", opened.getStringExtra("title"));
        assertEquals("Mañana a las 9", opened.getStringExtra("message"));
        assertEquals(dashboardUrl(), lastUrl());
    }

    @Test
    public void drawerButtonOpensMenuAndEachItemLoadsItsPage() {
        launchFromLauncher();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The menu button opens the drawer, and back is expected to close it rather than leave the
        // activity.
        activity.menuButton.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        String base = activity.url_wisphub;
        // LinkedHashMap keeps insertion order, so the items are tried in the order written, with
        // the dashboard last.
        Map<Integer, String> pages = new LinkedHashMap<>();
        pages.put(R.id.nav_facturas, base + "/mis-facturas/");
        pages.put(R.id.nav_servicios, base + "/mis-servicios/");
        pages.put(R.id.nav_documentos, base + "/mis-documentos/");
        pages.put(R.id.nav_detallesred, base + "/datos-wifi/");
        pages.put(R.id.nav_contrasena, base + "/editar-red-wifi/");
        pages.put(R.id.nav_cambiar_contrasena, base + "/accounts/password/change/");
        // nav_paquetes is the only entry expected to lead outside the portal, to a fixed address.
        pages.put(R.id.nav_paquetes, "https://www.isp.example/");
        pages.put(R.id.nav_soporte, base + "/mis-tickets/");
        pages.put(R.id.nav_cerrar_sesion, base + "/accounts/logout/");
        pages.put(R.id.nav_dashboard, dashboardUrl());
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        for (Map.Entry<Integer, String> page : pages.entrySet()) {
            drawer.openDrawer(GravityCompat.START);
            settle(drawer);
            // The spinner is hidden before each pick so the next assert proves that this item
            // itself made it visible.
            activity.progressBar.setVisibility(View.INVISIBLE);
            assertTrue(navigation.getMenu().performIdentifierAction(page.getKey(), 0));
            assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
            // Lets the drawer finish closing after the pick before its state and the loaded page
            // are checked.
            settle(drawer);
            assertEquals(page.getValue(), lastUrl());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void linkRules() {
        launchFromLauncher();
        assertTrue(follow("https://portal.example/facturas/77.pdf"));
        // The pdf address is appended to the viewer address exactly as followed, without encoding.
        assertEquals("https://docs.google.com/viewer?url=https://portal.example/facturas/77.pdf", lastUrl());
        assertEquals(View.INVISIBLE, activity.menuButton.getVisibility());

        // The button is shown again first, so the image case has to prove on its own that it hides
        // the button.
        activity.menuButton.setVisibility(View.VISIBLE);
        follow("https://portal.example/recibo.jpg");
        assertEquals("https://portal.example/recibo.jpg", lastUrl());
        assertEquals(View.INVISIBLE, activity.menuButton.getVisibility());

        // The login address with its empresa value is captured rather than rebuilt; a login link
        // on another host is then expected to end at this same address.
        follow(activity.url_wisphub);
        String login = lastUrl();
        assertTrue(login.startsWith(activity.url_wisphub + "accounts/login/?empresa="));
        follow("https://portal.example/accounts/login/?next=/panel/");
        assertEquals(login, lastUrl());

        // The portal's panel/ address is swapped for the full dashboard address carrying the
        // token.
        follow(activity.url_wisphub + "panel/");
        assertEquals(dashboardUrl(), lastUrl());

        // A checkout link leaves the WebView: the client is expected to start an ACTION_VIEW
        // intent for the same address, and the WebView stays on the dashboard it loaded just
        // before.
        assertTrue(follow("https://www.mercadopago.com.mx/checkout/v1/redirect?pref_id=1"));
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        assertEquals("https://www.mercadopago.com.mx/checkout/v1/redirect?pref_id=1", payment.getDataString());
        assertEquals(dashboardUrl(), lastUrl());

        // Any other link is loaded by the client itself, which returns true and shows the spinner.
        activity.progressBar.setVisibility(View.INVISIBLE);
        assertTrue(follow("https://portal.example/mis-servicios/"));
        assertEquals("https://portal.example/mis-servicios/", lastUrl());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void finishedPageIsStyledAndShown() {
        launchFromLauncher();
        // Runs the shadow's callbacks for a successful page load on the activity's clients before
        // the next page is picked.
        shadowOf(activity.webView_wisphub).performSuccessfulPageLoadClientCallbacks();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_facturas, 0);
        idle();
        // Only the '.btn-success' selector, with its quotes, is checked in the last evaluated
        // script; the rest of the script is not.
        assertTrue(shadowOf(activity.webView_wisphub).getLastEvaluatedJavascript().contains("'.btn-success'"));
        assertEquals(View.VISIBLE, activity.webView_wisphub.getVisibility());
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void loadErrorShowsTheMessageAndPictureOfItsCodeAndRetryReloads() {
        launchFromLauncher();
        WebViewClient client = shadowOf(activity.webView_wisphub).getWebViewClient();
        // The four-argument onReceivedError is called directly with a host-lookup code; the
        // activity is expected to blank the page and show the offline text and picture.
        client.onReceivedError(activity.webView_wisphub, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://portal.example/a/");
        assertEquals("about:blank", lastUrl());
        assertEquals("Sin conexión, verifica tu conexión a internet", activity.mensajeError.getText().toString());
        assertEquals(R.drawable.sin_conexion, shadowOf(activity.imgError.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.imgError.getVisibility());
        assertEquals(View.VISIBLE, activity.mensajeError.getVisibility());
        assertEquals(View.VISIBLE, activity.retry.getVisibility());

        // Retry is expected to reload the address given in the error call and hide all three error
        // views.
        activity.retry.performClick();
        assertEquals("https://portal.example/a/", lastUrl());
        assertEquals(View.INVISIBLE, activity.imgError.getVisibility());
        assertEquals(View.INVISIBLE, activity.mensajeError.getVisibility());
        assertEquals(View.INVISIBLE, activity.retry.getVisibility());

        // ERROR_UNKNOWN is expected to map to the generic text and picture.
        client.onReceivedError(activity.webView_wisphub, WebViewClient.ERROR_UNKNOWN, "", "https://portal.example/");
        assertEquals("¡Ha ocurrido un error!", activity.mensajeError.getText().toString());
        assertEquals(R.drawable.error_general, shadowOf(activity.imgError.getDrawable()).getCreatedFromResId());

        // ERROR_TIMEOUT gets the timeout text with the general picture, and an unlisted code such
        // as -99 is expected to get that same text.
        client.onReceivedError(activity.webView_wisphub, WebViewClient.ERROR_TIMEOUT, "", "https://portal.example/");
        assertEquals("The server is taking too much time to communicate. Try again later.",
                activity.mensajeError.getText().toString());
        assertEquals(R.drawable.error_general, shadowOf(activity.imgError.getDrawable()).getCreatedFromResId());

        client.onReceivedError(activity.webView_wisphub, -99, "", "https://portal.example/");
        assertEquals("The server is taking too much time to communicate. Try again later.",
                activity.mensajeError.getText().toString());
    }

    @Test
    public void backGoesBackInPageHistoryAndHidesErrors() {
        launchFromLauncher();
        // Two history entries give the WebView a page to go back to, so the back key is expected
        // to step back in the page instead of closing the activity.
        shadowOf(activity.webView_wisphub).pushEntryToHistory("https://portal.example/a/");
        shadowOf(activity.webView_wisphub).pushEntryToHistory("https://portal.example/b/");
        // The error views are made visible by hand to check that going back hides them.
        activity.imgError.setVisibility(View.VISIBLE);
        activity.retry.setVisibility(View.VISIBLE);
        activity.mensajeError.setVisibility(View.VISIBLE);

        // True means the activity consumed the key, and the shadow counts exactly one goBack.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(activity.webView_wisphub).getGoBackInvocations());
        assertEquals(View.INVISIBLE, activity.imgError.getVisibility());
        assertEquals(View.INVISIBLE, activity.retry.getVisibility());
        assertEquals(View.INVISIBLE, activity.mensajeError.getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fileChooserHandsThePickedFileToThePage() {
        launchFromLauncher();
        WebChromeClient chrome = shadowOf(activity.webView_wisphub).getWebChromeClient();
        ValueCallback<Uri[]> page = mock(ValueCallback.class);
        WebChromeClient.FileChooserParams params = mock(WebChromeClient.FileChooserParams.class);
        // createIntent is stubbed because the picker the test then inspects is whatever intent the
        // params create.
        when(params.createIntent()).thenReturn(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));

        // True means the request was accepted, so the callback is expected to be answered later.
        assertTrue(chrome.onShowFileChooser(activity.webView_wisphub, page, params));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri picked = Uri.parse("content://com.example.files/document/7");
        Intent result = new Intent().setData(picked);
        // Robolectric has no WebView provider to parse the picker's result: the test gives one
        WebViewFactoryProvider webViewProvider = mock(WebViewFactoryProvider.class, RETURNS_DEEP_STUBS);
        when(webViewProvider.getStatics().parseFileChooserResult(Activity.RESULT_OK, result)).thenReturn(new Uri[]{picked});
        // WebViewFactory reads this static field, so FileChooserParams.parseResult, which asks the
        // provider's statics, returns the picked Uri; finally clears it so no later test sees the
        // mock.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", webViewProvider);
        try {
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        } finally {
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
        // aryEq compares array contents, not the array object.
        verify(page).onReceiveValue(aryEq(new Uri[]{picked}));

        // With checkActivities on, starting an intent that no activity resolves fails, and nothing
        // here handles ACTION_GET_CONTENT, so a second request is expected to be refused with
        // false.
        shadowOf(app).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(activity.webView_wisphub, page, params));
    }

    @Test
    public void downloadIsQueuedUnderItsNameWithoutMediaPermission() {
        // No storage permission is granted in this test, yet every download below is expected to
        // be queued.
        launchFromLauncher();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Each row pairs a link with its expected file name. For facturas/pdf/1234/77 the last two
        // parts come back swapped as Factura-77-1234.pdf, recibo/pdf/88/9 gives Recibo-9-88.pdf,
        // and any other link keeps its last part, contrato.pdf.
        String[][] names = {
                {"https://portal.example/facturas/pdf/1234/77", "Factura-77-1234.pdf"},
                {"https://portal.example/recibo/pdf/88/9", "Recibo-9-88.pdf"},
                {"https://portal.example/docs/contrato.pdf", "contrato.pdf"},
        };
        for (String[] name : names) {
            // Calls the activity's DownloadListener directly with an empty content disposition and
            // a PDF mime type.
            shadowOf(activity.webView_wisphub).getDownloadListener()
                    .onDownloadStart(name[0], "agent/1.0", "", "application/pdf", 100);
            // The request just queued is taken to be the one with the largest id in the query.
            Cursor all = downloads.query(new DownloadManager.Query());
            long newest = 0;
            while (all.moveToNext()) {
                newest = Math.max(newest, all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
            ShadowDownloadManager.ShadowRequest queued = shadowOf(shadowOf(downloads).getRequest(newest));
            assertEquals(name[1], queued.getTitle().toString());
            // Only the end of the destination is checked: the Download folder followed by the
            // expected name.
            assertTrue(queued.getDestination().getPath().endsWith("/Download/" + name[1]));
            assertTrue(queued.getRequestHeaders().contains(new Pair<>("User-Agent", "agent/1.0")));
            // The first header added must be named cookie; its value is not checked.
            assertEquals("cookie", queued.getRequestHeaders().get(0).first);
        }
        assertEquals(3, shadowOf(downloads).getRequestCount());
        assertEquals("Descargando Archivo ...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadBefore29WithoutPermissionAsksForIt() {
        launchFromLauncher();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 28 only around this call and restored in finally, so just this
        // download sees the older platform.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf(activity.webView_wisphub).getDownloadListener()
                    .onDownloadStart("https://portal.example/facturas/pdf/1/2", "agent", "", "application/pdf", 100);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        idle();
        // On the older platform the write permission is requested instead, nothing is queued and a
        // snackbar explains why.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertTrue(snackbarShows("No cuenta con los permisos necesarios para usar esta opción."));

        // A denial for request code 1 is expected to replace the message with one asking for the
        // permission.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(snackbarShows("Conceda los permisos para usar esta opción."));
        // an interrupted request gives empty results
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
    }

    @Test
    public void optionsMenuInflatesMain() {
        launchFromLauncher();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // action_settings is expected in the toolbar's menu once the activity has created its
        // options menu.
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
    }
}
