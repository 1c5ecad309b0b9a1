/*
 * Sets up process-wide services when the app process starts: crash reporting and multidex in
 * attachBaseContext, then push and ad clients, locale, vector drawables, a security provider
 * update on older devices, the file downloader's HTTP settings and thread monitoring in onCreate.
 * It also owns one lazily built video cache proxy, which any component reaches through
 * getVideoProxy by passing a Context. Crash reports are sent as JSON over HTTP and are not sent at
 * shutdown, as the annotation sets.
 */
package com.mivanix.wp.api;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import co.ronash.pushe.Pushe;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.mivanix.wp.custome.LocaleSettings;
import com.mivanix.wp.notify.NotificationOpenedListener;
import com.mivanix.wp.notify.PushRegistrar;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.valreria.player.VideoCacheDirs;
import com.onesignal.OneSignal;

import cn.dreamtobe.threaddebugger.IThreadDebugger;
import cn.dreamtobe.threaddebugger.ThreadDebugger;
import cn.dreamtobe.threaddebugger.ThreadDebuggers;

import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import ir.talriza.client.Adad;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;


@ReportsCrashes(formUri = "http://reports.example/acra/acra.php",
        reportType = HttpSender.Type.JSON,
        sendReportsAtShutdown = false)

public class WpApplication extends Application {
    public static String encodedLabel = "|``dg.;;xp\u007fudd:}f";
    public static String logTag = "Place";
    /**
     * Set to this instance at the start of onCreate and passed to the ad and push setup calls.
     */
    Context appContext;

    /**
     * local cache-proxy server for video playback
     **/
    private HttpProxyCacheServer videoCacheProxy;

    /**
     * Returns the one proxy for the process, building it on the first call and reusing it on later
     * calls. The cast requires this class to be the app's Application class; any other gives a
     * ClassCastException.
     */
    public static HttpProxyCacheServer getVideoProxy(Context context) {
        WpApplication application = (WpApplication) context.getApplicationContext();
        HttpProxyCacheServer proxy = application.videoCacheProxy;
        if (proxy == null)
            proxy = application.videoCacheProxy = application.createVideoProxy();

        return proxy;
    }

    /**
     * The proxy caches video in the directory that VideoCacheDirs chooses for this context.
     */
    private HttpProxyCacheServer createVideoProxy() {
        return new HttpProxyCacheServer.Builder(this).cacheDirectory(VideoCacheDirs.getVideoCacheDir(this)).build();
    }


    /**
     * Runs before onCreate, so crash reporting is in place for the rest of startup;
     * MultiDex.install loads the secondary dex files so that classes in them can be resolved
     * later.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ACRA.init(this);

        MultiDex.install(this);


    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        Pushe.initialize(this, true);

        Adad.initialize(appContext);

        new PushRegistrar(appContext).initOneSignal();

        LocaleSettings lang = new LocaleSettings(this);
        lang.setLanguage("en");
        lang.setLanguage(LocaleSettings.DEFAULT_LANGUAGE);
        lang.setFallbackLanguage(LocaleSettings.FALLBACK_LANGUAGE);
        lang.apply();

        // Lets vector drawables from resources be used through AppCompat on older platform
        // versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);


        // Only on API 21 and below: ProviderInstaller updates the security provider through Google
        // Play services so that newer TLS versions can be used. Each failure is only printed, and
        // startup continues without the update.
        if (Build.VERSION.SDK_INT <= 21) {
            /*
             * Enable TLS 1.2 on devices with API 21 or lower
             */
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }


        /*START init FileDownloader*/
        DownloadMgrInitialParams.InitCustomMaker builder = FileDownloader.setupOnApplicationOnCreate(this);
        // Download connections get 15-second connect and read timeouts and bypass any proxy; these
        // settings apply only once commit() is called on the maker that setupOnApplicationOnCreate
        // returned.
        FileDownloadUrlConnection.Configuration fileHttpConnectionCreator = new FileDownloadUrlConnection.Configuration();
        fileHttpConnectionCreator.connectTimeout(15_000);
        fileHttpConnectionCreator.readTimeout(15_000);
        fileHttpConnectionCreator.proxy(Proxy.NO_PROXY);
        builder.connectionCreator(new FileDownloadUrlConnection.Creator(fileHttpConnectionCreator));
        builder.commit();
        /*END init FileDownloader*/


        // thread categories for thread activity monitoring
        IThreadDebugger pLoggerInterceptor = ThreadDebuggers.create();

        pLoggerInterceptor.add("OkHttp");
        pLoggerInterceptor.add("okio");

        pLoggerInterceptor.add("Binder");

        // The file downloader's thread pools are registered by their pool names, each with a short
        // label, while names such as OkHttp and Binder above are registered as given.
        pLoggerInterceptor.add(FileDownloadUtils.getThreadPoolName("Network"), "Network");
        pLoggerInterceptor.add(FileDownloadUtils.getThreadPoolName("Flow"), "FlowSingle");

        pLoggerInterceptor.add(FileDownloadUtils.getThreadPoolName("EventPool"), "Event");
        pLoggerInterceptor.add(FileDownloadUtils.getThreadPoolName("LauncherTask"), "LauncherTask");

        pLoggerInterceptor.add(FileDownloadUtils.getThreadPoolName("BlockCompleted"), "BlockCompleted");
        // Installed only after every category has been added, with an interval argument of 2000.
        ThreadDebugger.install(pLoggerInterceptor, 2000, new ThreadDebugger.ThreadChangedCallback() {
            @Override
            public void onChanged(IThreadDebugger debugger) {
            }
        });
    }
}
