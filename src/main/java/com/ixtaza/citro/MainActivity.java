/*
 * Shows a web customer portal inside a single WebView and adds native navigation, error screens,
 * file uploads and downloads around it. onCreate builds the views with initComponents, wires them
 * in setComponents, then picks the first page: either a URL passed in a "url" extra or the
 * dashboard URL that urlDashboard builds once a messaging token arrives. Drawer items load fixed
 * portal paths. CustomWebViewClient rewrites or redirects navigations, restyles each finished page
 * and swaps to an error view on failure. CustomWebChromeClient keeps the page's file-chooser
 * callback in mUploadMessageArr until onActivityResult delivers the picked files, and downloads go
 * through DownloadManager after a storage-permission check.
 */
package com.ixtaza.citro;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Toolbar toolbar;
    WebView webView_wisphub;
    /**
     * Base URL with a trailing slash. Portal pages are built by appending paths to it, and
     * onCreate loads a notification URL only if it starts with this prefix.
     */
    String url_wisphub = "https://wisphub.io/";
    ActionBarDrawerToggle toggle;
    WebSettings webSettings;
    DrawerLayout drawer;
    NavigationView navigationView;
    ImageView imgError;
    TextView retry;
    TextView mensajeError;
    private ValueCallback<Uri> mUploadMessage;
    ProgressBar progressBar;
    /**
     * Pending file-chooser callback from the page. It is set in onShowFileChooser, consumed once
     * in onActivityResult and then cleared, so a later chooser never receives a stale callback.
     */
    private ValueCallback<Uri[]> mUploadMessageArr;
    ImageButton menuButton;
    /**
     * Request code for the file chooser. onActivityResult only handles results that carry this
     * code.
     */
    private static final int REQUEST_SELECT_FILE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initComponents must run first, because setComponents and the loading below use the views
        // it finds.
        initComponents();
        setComponents();

        // A "url" extra means the activity was opened from a notification, for example one built
        // by MyFirebaseMessagingService.
        if (getIntent().hasExtra("url")){
            Bundle extras = getIntent().getExtras();
            String urlNotification = extras.getString("url");

            // An empty URL opens NotificationActivity with the custom title and body extras. The
            // checks below still run, and since "" does not start with the base URL, the dashboard
            // also loads behind it.
            if (urlNotification.equals("")){
                Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                intent.putExtra("title", extras.getString("message_title_custom"));
                intent.putExtra("message", extras.getString("message_body_custom"));
                startActivity(intent);
            }
            // Only URLs under the base prefix are loaded directly. Any other value falls back to
            // the dashboard.
            if (urlNotification.startsWith(url_wisphub)) {
                webView_wisphub.loadUrl(urlNotification);
            } else {
                urlDashboard();
            }
            Log.d("msg", "backgroundnotificacion url : " + urlNotification);
        }else{
            urlDashboard();
        }

        // The action bar stays hidden. The drawer is opened through menuButton instead.
        getSupportActionBar().hide();


    }


    public void initComponents() {
        mensajeError = findViewById(R.id.mensajeError);
        toolbar = findViewById(R.id.toolbar);
        webView_wisphub = findViewById(R.id.webview);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        imgError = findViewById(R.id.imgError);
        retry = findViewById(R.id.retry);
        progressBar = findViewById(R.id.progressbar_internet);
        menuButton = findViewById(R.id.menu_button);
    }

    public void setComponents() {
        setSupportActionBar(toolbar);


        // The toggle links the toolbar to the drawer. syncState aligns its icon with the drawer's
        // current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        progressBar.setVisibility(View.INVISIBLE);

        navigationView.setNavigationItemSelectedListener(this);

        webSettings = webView_wisphub.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        String defaultUserAgent = webSettings.getUserAgentString();
        // Appends a fixed marker to the WebView's default user-agent string, so every request from
        // this WebView carries it.
        webSettings.setUserAgentString(defaultUserAgent + "#wisphub-app###F2FF00"); // Modify user agent

        webView_wisphub.setWebViewClient(new CustomWebViewClient());
        webView_wisphub.setWebChromeClient(new CustomWebChromeClient());
        webView_wisphub.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // haveStoragePermission may show a permission request and return false. In that
                // case the current download is not started, and the user must trigger it again
                // once permission is granted.
                if (haveStoragePermission()) {
                    downloadFile(url, userAgent, contentDisposition, mimetype, contentLength);
                } else {
                    Snackbar.make(drawer, "No cuenta con los permisos necesarios para usar esta opción.", Snackbar.LENGTH_LONG).show();
                }

            }
        });

        // Agrega el OnClickListener al botón
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acción a realizar cuando se hace clic en el botón
                drawer.openDrawer(GravityCompat.START);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles the file-chooser result. parseResult yields null when the user cancels, and that
        // null is still passed on so the page's pending request is completed.
        if (requestCode == REQUEST_SELECT_FILE) {
            if (mUploadMessageArr == null) {
                return;
            }
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            mUploadMessageArr.onReceiveValue(results);
            // Clearing the callback lets the next onShowFileChooser store a new one.
            mUploadMessageArr = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hides any spinner left from the download attempt. Only a denial, or an empty grant array
        // from an interrupted request, gets a message.
        progressBar.setVisibility(View.INVISIBLE);
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(drawer, "Conceda los permisos para usar esta opción.", Snackbar.LENGTH_LONG).show();

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Hides the WebView and shows the spinner until onPageFinished reveals the new page. It
        // also clears any error view left over from onReceivedError.
        webView_wisphub.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        imgError.setVisibility(View.INVISIBLE);
        mensajeError.setVisibility(View.INVISIBLE);
        retry.setVisibility(View.INVISIBLE);
        item.setEnabled(true);

        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_contrasena:
                // Each case appends a path to the base URL. Unknown item ids load nothing, but the
                // drawer still closes below.
                webView_wisphub.loadUrl(url_wisphub + "/editar-red-wifi/");
                break;
            case R.id.nav_cambiar_contrasena:
                webView_wisphub.loadUrl(url_wisphub + "/accounts/password/change/");
                break;
            case R.id.nav_dashboard:
                urlDashboard();
                break;
            case R.id.nav_detallesred:
                webView_wisphub.loadUrl(url_wisphub + "/datos-wifi/");
                break;
            case R.id.nav_facturas:
                webView_wisphub.loadUrl(url_wisphub + "/mis-facturas/");
                break;
            case R.id.nav_documentos:
                webView_wisphub.loadUrl(url_wisphub + "/mis-documentos/");
                break;
            case R.id.nav_servicios:
                webView_wisphub.loadUrl(url_wisphub + "/mis-servicios/");
                break;
            case R.id.nav_paquetes:
                // This item loads an absolute URL outside the base prefix instead of a portal
                // path.
                webView_wisphub.loadUrl("https://www.isp.example/");
                break;
            case R.id.nav_soporte:
                webView_wisphub.loadUrl(url_wisphub + "/mis-tickets/");
                break;
            case R.id.nav_cerrar_sesion:
                webView_wisphub.loadUrl(url_wisphub + "/accounts/logout/");
                break;
        }
        // Closing the drawer and returning true marks the item as handled and selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise it falls through to the default back
        // behaviour, which can finish the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back walks the WebView history first and clears the error view, so the previous page is
        // visible. Only when there is no history does the key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView_wisphub.canGoBack()) {
            webView_wisphub.goBack();
            imgError.setVisibility(View.INVISIBLE);
            retry.setVisibility(View.INVISIBLE);
            menuButton.setVisibility(View.VISIBLE);
            mensajeError.setVisibility(View.INVISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every in-page navigation passes through shouldOverrideUrlLoading, which returns true each
     * time and loads the final URL itself or hands it to another app.
     */
    public class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Restyles every finished page, including the blank page that onReceivedError loads,
            // then reveals the WebView and hides the spinner.
            applyStyle();
            // Muestra el WebView
            webView_wisphub.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            // Maneja el evento de finalización de carga de página
            Log.d("msg", "onMessageURLFinished:" + url);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
            // Obtiene la URL a la que se está redirigiendo
            String redirectedURL = request.getUrl().toString();

            // A URL containing ".pdf" is wrapped in an online document viewer URL, so the PDF
            // opens inside the WebView instead of being downloaded.
            if (redirectedURL.contains(".pdf")) {
                redirectedURL = "https://docs.google.com/viewer?url=" + redirectedURL;
            }

            // Plain-file URLs hide the menu button. A wrapped PDF still contains ".pdf", so it
            // also hides the button.
            if (redirectedURL.contains(".pdf") || redirectedURL.contains(".png") || redirectedURL.contains(".jpg") || redirectedURL.contains(".txt") || redirectedURL.contains(".jpeg") ) {
                menuButton.setVisibility(View.INVISIBLE);
            }

            // The bare base URL and any login URL are rewritten to the login page with a fixed
            // company query parameter.
            if (redirectedURL.equals("https://wisphub.io/") || redirectedURL.contains("accounts/login")) {
                redirectedURL = url_wisphub + "accounts/login/?empresa=citro-telecom";
            }

            // The panel URL also starts the asynchronous dashboard load. The panel URL itself is
            // still loaded below, and the token-bearing URL replaces it once the token arrives.
            if (Objects.equals(redirectedURL, "https://wisphub.io/panel/")) {
                urlDashboard();
            }

            // URLs containing this payment host open in an external app through ACTION_VIEW and
            // are not loaded in the WebView.
            if( redirectedURL.contains("mercadopago.com") ){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectedURL));
                startActivity(intent);
                return true;
            }

            // Shows the spinner for the load, and onPageFinished hides it again. Returning true
            // means the WebView does not also load the original request.
            progressBar.setVisibility(View.VISIBLE);
            // Carga la nueva URL en el WebView
            view.loadUrl(redirectedURL);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {
            // Replaces the failed page with a blank one, then shows the error image, message and
            // retry control.
            view.loadUrl("about:blank");
            progressBar.setVisibility(View.INVISIBLE);
            mensajeError.setVisibility(View.VISIBLE);
            imgError.setVisibility(View.VISIBLE);
            retry.setVisibility(View.VISIBLE);

            showError(errorCode);

            // The listener is replaced on every error, so retry always reloads the most recent
            // failing URL and hides the error view.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView_wisphub.loadUrl(failingUrl);
                    mensajeError.setVisibility(View.INVISIBLE);
                    imgError.setVisibility(View.INVISIBLE);
                    retry.setVisibility(View.INVISIBLE);
                }
            });
        }

        /**
         * Maps the WebView error code to a message. Codes not listed leave the previous text
         * unchanged. The image changes only for the unknown-error and host-lookup cases, so other
         * errors keep whichever image was shown last.
         */
        private void showError(int errorCode) {
            String message = null;

            if (errorCode == WebViewClient.ERROR_AUTHENTICATION)
                message = "User authentication failed on server";
            else if (errorCode == WebViewClient.ERROR_TIMEOUT)
                message = "The server is taking too much time to communicate. Try again later.";
            else if (errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS)
                message = "Too many requests during this load";
            else if (errorCode == WebViewClient.ERROR_UNKNOWN) {
                imgError.setImageResource(R.drawable.error_general);
                message = "¡Ha ocurrido un error!";
            } else if (errorCode == WebViewClient.ERROR_BAD_URL)
                message = "Check entered URL..";
            else if (errorCode == WebViewClient.ERROR_CONNECT)
                message = "Failed to connect to the server";
            else if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE)
                message = "Failed to perform SSL handshake";
            else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                imgError.setImageResource(R.drawable.sin_conexion);
                message = "Sin conexión, verifica tu conexión a internet";
            } else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION)
                message = "User authentication failed on proxy";
            else if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP)
                message = "Too many redirects";
            else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME)
                message = "Unsupported authentication scheme (not basic or digest)";
            else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME)
                message = "Unsupported URI scheme";
            else if (errorCode == WebViewClient.ERROR_FILE)
                message = "Generic file error";
            else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND)
                message = "File not found";
            else if (errorCode == WebViewClient.ERROR_IO)
                message = "The server failed to communicate. Try again later.";
            if (message != null)
                mensajeError.setText(message);
        }
    }


    public class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // mUploadMessage is only completed with null and cleared here. The array callback is
            // what this path uses.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }

            // The callback is stored before the chooser starts, so onActivityResult can complete
            // it.
            mUploadMessageArr = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                // If no app can handle the chooser intent, the callback is dropped and false is
                // returned, which tells the WebView the chooser was not shown.
                mUploadMessageArr = null;
                return false;
            }
            return true;
        }
    }

    public void urlDashboard() {
        // Fetches the messaging token asynchronously, so the dashboard loads only when the
        // listener runs, after onCreate has returned.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String token = task.getResult();
                String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
                // The token, the manufacturer plus model and a fixed device type are sent as query
                // parameters. The values are concatenated without URL encoding.
                String url = url_wisphub + "panel/clientes/?token_device=" + token + "&name_device=" + deviceName + "&type_device=ANDROID";
                webView_wisphub.loadUrl(url);
            } else {
                // If the token fails, nothing is loaded. The spinner is hidden and the WebView is
                // made visible so the screen is not left blank.
                Toast.makeText(MainActivity.this, "Error al enviar la notificación", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
                webView_wisphub.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean haveStoragePermission() {
        // From Android 10, DownloadManager can write to the public Downloads folder without this
        // permission, so no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //DownloadManager saves to Download/ without a storage permission from Android 10
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;

            } else {

                // Asks for write access with request code 1 and returns false at once. The result
                // arrives later in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }


    public void downloadFile(String url, String userAgent, String contentDisposition, String mimetype, long contentlength) {

        //Para descargar los archivos
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        // Copies the WebView's cookies for this URL onto the request, so DownloadManager downloads
        // with the same session as the page.
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription("Descargando Archivo ...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // The default name comes from the URL, Content-Disposition and MIME type. It is replaced
        // below for invoice and receipt URLs.
        String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
        // The name uses the last two path segments. For example, ".../facturas/123/456" gives
        // idCliente "456" and idFactura "123", which makes "Factura-456-123.pdf". split drops
        // trailing empty strings, so a trailing slash does not change this.
        if (url.contains("facturas")) {
            String[] parts = url.split("/");
            String idCliente = parts[parts.length - 1];
            String idFactura = parts[parts.length - 2];
            filename = "Factura-" + idCliente + "-" + idFactura + ".pdf";
        }
        // A URL that contains both words gets this receipt name, because this check runs second.
        if (url.contains("recibo")) {
            String[] parts = url.split("/");
            String idCliente = parts[parts.length - 1];
            String idFactura = parts[parts.length - 2];
            filename = "Recibo-" + idCliente + "-" + idFactura + ".pdf";
        }
        request.setTitle(filename);
        // Saves to the public Downloads folder under the chosen name. DownloadManager shows
        // progress in its own notification.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
        Toast.makeText(getApplicationContext(), "Descargando Archivo ...", Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.INVISIBLE);

    }

    /**
     * Injects a script that forces success buttons, success text and the header icons to one fixed
     * colour. The 'important' priority makes it override the page's own rules.
     */
    private void applyStyle() {
        String javaScript = "var applyStyle = (elements, style, value) => {\n" +
                "  elements.forEach(element => {\n" +
                "    element.style.setProperty(style, value, 'important');\n" +
                "  });\n" +
                "};\n" +
                "var buttonElements = document.querySelectorAll('.btn-success');\n" +
                "var textElements = document.querySelectorAll('.text-success');\n" +
                "var logoElements = document.querySelectorAll('.contrast-green h1 .fa');\n" +
                "\n" +
                "applyStyle(buttonElements, 'background-color', '#000000');\n" +
                "applyStyle(textElements, 'color', '#000000');\n" +
                "applyStyle(logoElements, 'color', '#000000');";

        // No result callback is needed, because the script only changes styles.
        webView_wisphub.evaluateJavascript(javaScript, null);
    }


}
