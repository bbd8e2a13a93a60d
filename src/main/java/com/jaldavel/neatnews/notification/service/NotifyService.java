/*
 * Turns an alarm-started intent into a news notification: onStartCommand passes flagged intents to
 * showNotification, which checks the global and per-topic switches, finds the scheduled
 * notification and its topic in Realm, and requests one page of 10 articles from the endpoint that
 * fits the topic. ArticleCallback parses the response and hands the first article, or null, to
 * NotifBuilder, which builds the notification off the main thread and posts it in onPostExecute.
 * The service closes its Realm before the network reply arrives, so the callbacks receive only the
 * vibrate flag and parsed articles. The paths that begin a fetch end in stopSelf.
 */
package com.jaldavel.neatnews.notification.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.jaldavel.neatnews.NeatNewsApplication;
import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.data.DataManager;
import com.jaldavel.neatnews.data.Utils;
import com.jaldavel.neatnews.data.model.Article;
import com.jaldavel.neatnews.data.model.Channel;
import com.jaldavel.neatnews.data.model.Topic;
import com.jaldavel.neatnews.data.model.TopicNotification;
import com.jaldavel.neatnews.data.service.ArticleService;
import com.jaldavel.neatnews.data.sharedpref.ENSharedPreferences;
import com.jaldavel.neatnews.main.MainActivity;
import com.jaldavel.neatnews.util.HardLimitArrayList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import io.realm.Realm;

import java.io.InputStream;
import java.net.URL;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotifyService extends Service {
    private NotificationManager mNM;
    private static final int NOTIFICATION = 123;
    /**
     * Extra keys shared with AlarmTask and ScheduleClient, which build the same intent to set and
     * cancel the alarm.
     */
    public static final String INTENT_NOTIFY = "com.jaldavel.neatnews.notification.service.INTENT_NOTIFY";
    public static final String INTENT_NOTIFICATION_ID = "com.jaldavel.neatnews.notification.service.INTENT_NOTIFICATION_ID";

    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without INTENT_NOTIFY set to true does nothing here.
        if (intent.getBooleanExtra(INTENT_NOTIFY, false))
            showNotification(intent);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service on
        // its own; the next alarm delivers a fresh intent.
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final IBinder mBinder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        NotifyService getService() {
            return NotifyService.this;
        }
    }

    /**
     * Blocking network read, so it is only called from NotifBuilder.doInBackground; any exception
     * from the URL, the stream or decoding leaves the result null.
     */
    public static Bitmap loadBitmap(String url) {
        Bitmap bm = null;
        try (InputStream in = new URL(url).openStream()) {
            bm = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return bm;
    }

    private void showNotification(final Intent intent) {

        // The global preference is checked before Realm is opened, so a disabled app exits without
        // a database read.
        if (!ENSharedPreferences.sharedInstance().isNotificationEnabled(getApplicationContext())) {
            stopSelf();
            return;
        }

        NeatNewsApplication.initRealm(getApplicationContext());
        // The query takes the first notification whose id ends with this value.
        String notificationId = intent.getStringExtra(INTENT_NOTIFICATION_ID);
        Realm realm = Realm.getDefaultInstance();
        final TopicNotification notification = realm.where(TopicNotification.class).endsWith("id", notificationId).findFirst();
        // The topic is found by its primaryKey matching the notification's topicId; a missing
        // notification skips this query.
        final Topic topic = notification == null ? null : realm.where(Topic.class).equalTo("primaryKey", notification.getTopicId()).findFirst();

        // Each exit closes the Realm it opened before stopping.
        if (notification == null || topic == null || !topic.isNotificationEnabled()) {
            realm.close();
            stopSelf();
            return;
        }
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        mFirebaseAnalytics.logEvent("should_show_notification", null);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ENSharedPreferences.sharedInstance().getApiUrl(getApplicationContext()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Fills DataManager.sEditionLanguage and sEditionCountry, which the calls below read.
        DataManager.sharedInstance().loadEdition(getApplicationContext());
        ArticleService apiService = retrofit.create(ArticleService.class);

        int articlesPerPage = 10;

        // Endpoint precedence: top news, then category, then keyword search limited to the topic's
        // sources if it has any, then keyword search in the edition language; for example a
        // keyword topic with two sources uses searchWithSources.
        if (topic.isTopNews()) {
            retrofit2.Call<ResponseBody> call = apiService.topHeadlines(DataManager.sEditionLanguage, DataManager.sEditionCountry, articlesPerPage, 1);
            call.enqueue(new ArticleCallback(notification.isVibrate()));
        } else if (topic.getCategory() != null) {
            retrofit2.Call<ResponseBody> call = apiService.topHeadlinesForCategory(DataManager.sEditionLanguage, DataManager.sEditionCountry, topic.getCategory(), articlesPerPage, 1);
            call.enqueue(new ArticleCallback(notification.isVibrate()));
        } else {
            String keyword = topic.getKeyword();
            if (topic.getSources() != null && topic.getSources().size() > 0) {
                retrofit2.Call<ResponseBody> call = apiService.searchWithSources(keyword, "publishedAt", topic.getSourcesParam(), articlesPerPage, 1);
                call.enqueue(new ArticleCallback(notification.isVibrate()));
            } else {
                retrofit2.Call<ResponseBody> call = apiService.search(keyword, "publishedAt", DataManager.sEditionLanguage, articlesPerPage, 1);
                call.enqueue(new ArticleCallback(notification.isVibrate()));
            }
        }
        // Closing here is possible because every value taken from the Realm objects was read
        // synchronously above.
        realm.close();
    }

    /**
     * Receives the article page and always ends by starting a NotifBuilder.
     */
    private class ArticleCallback implements Callback<ResponseBody> {

        boolean vibrate = false;

        ArticleCallback(boolean vibrate) {
            this.vibrate = vibrate;
        }

        @Override
        public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {

            String json = "";
            Gson gson = new Gson();
            try {
                // Retrofit gives a null body for an unsuccessful HTTP response, so that case also
                // lands in the catch and leads to a null article.
                json = response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
                new NotifBuilder(null, vibrate).execute();
                return;
            }

            Channel newsResponse = new Channel();
            HardLimitArrayList<Article> list = new HardLimitArrayList<>(10);
            JSONArray articles;
            try {
                JSONObject jChannel = new JSONObject(json);
                articles = jChannel.getJSONArray("articles");


                Article article;
                for (int i = 0; i < articles.length() && i <= 10; i++) {
                    // Each article is mapped from its JSON object by Gson, then generateDates
                    // derives its dates from the publishedAt string.
                    article = gson.fromJson(articles.getJSONObject(i).toString(), Article.class);
                    article.generateDates(article.getPublishedAt());
                    list.add(article);
                }

            } catch (JSONException ex) {
                // Keep whatever articles were parsed before the error
            }

            try {
                // The body is closed after reading, whether or not parsing succeeded.
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();

            }

            newsResponse.setArticles(list);
            // Only the first parsed article feeds the notification.
            if (newsResponse.getArticles().size() > 0) {
                new NotifBuilder(newsResponse.getArticles().get(0), vibrate).execute();

            } else {
                // A null article makes NotifBuilder skip posting, so the service just stops.
                new NotifBuilder(null, vibrate).execute();

            }
        }

        @Override
        public void onFailure(retrofit2.Call<ResponseBody> call, Throwable throwable) {
            stopSelf();
        }
    }

    /**
     * Builds the notification in doInBackground because loadBitmap blocks on the network;
     * onPostExecute posts it and stops the service on the main thread.
     */
    private class NotifBuilder extends AsyncTask<Void, Void, NotificationCompat.Builder> {


        private Article article;
        private boolean vibrate = false;
        private boolean mDisplay;

        NotifBuilder(Article article, boolean vibrate) {
            this.vibrate = vibrate;
            this.article = article;
        }

        @Override
        protected NotificationCompat.Builder doInBackground(Void... voids) {


            // Show the notification
            String title = getString(R.string.app_name);
            CharSequence text = getString(R.string.notif_text);
            PendingIntent contentIntent = null;
            Bitmap bmp = null;


            // Offline, a non-null article still produces a notification but with the app name, the
            // default text and no image.
            boolean online = Utils.isOnline(getApplicationContext());
            if (online) {

                if (article != null) {
                    title = article.getTitle();
                    // An article without a description keeps the default text.
                    if (article.getDescription() != null)
                        text = article.getDescription();
                    if (article.getUrlToImage() != null && article.getUrlToImage().length() > 0)
                        bmp = loadBitmap(article.getUrlToImage());

                }
            }

            // Whether anything is shown depends only on the article being non-null, not on
            // connectivity or the image.
            if (article == null)
                mDisplay = false;
            else
                mDisplay = true;

            // Descriptions may contain HTML; fromHtml reduces it to plain text for the
            // notification fields.
            String plainTextTxt = Html.fromHtml(text.toString()).toString();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                    // Set the title and text of the notification bar.
                    .setContentTitle(title)
                    .setContentText(plainTextTxt);

            // Set the icon that is shown in the notification drawer.
            if (bmp != null)
                builder.setLargeIcon(bmp);

            // With an image the expanded view shows the picture; without one it shows the full
            // text.
            if (article != null) {
                if (bmp != null) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bmp)
                            .setBigContentTitle(title)
                            .setSummaryText(plainTextTxt));
                } else
                    builder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(plainTextTxt));
            }


            builder.setSmallIcon(R.drawable.ic_launcher);
            // Launch the main activity when the user clicks on the notification.
            Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
            newIntent.putExtra("FROM_NOTIF", true);
            // Intent extras require Article to be Serializable or Parcelable.
            if (article != null)
                newIntent.putExtra("WEBVIEW_ARTICLE", article);
            // Brings an existing MainActivity to the front instead of stacking a copy; NEW_TASK is
            // needed because a service, not an activity, starts it.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // Request code 0 is shared by every notification, so FLAG_UPDATE_CURRENT overwrites
            // the extras of the one PendingIntent with the latest article.
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Pattern reads as 300 ms wait, 300 ms vibrate, 300 ms pause, 300 ms vibrate.
            if (vibrate)
                builder.setVibrate(new long[]{300, 300, 300, 300});
            // Don't forget to set the content intent!
            builder.setContentIntent(contentIntent);
            // Dismiss the notification from the notification area when the user clicks on it.
            builder.setAutoCancel(true);

            // LED pulses white for 1000 ms on and 3000 ms off.
            builder.setLights(Color.WHITE, 1000, 3000);


            return builder;


        }


        @Override
        protected void onPostExecute(NotificationCompat.Builder builder) {
            if (mDisplay) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Fixed id 0, so each new notification replaces the previous one in the bar.
                nm.notify(0, builder.build());
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                mFirebaseAnalytics.logEvent("show_notification", null);

            }
            // Reached after every NotifBuilder, so each completed fetch stops the service.
            stopSelf();
            super.onPostExecute(builder);
        }
    }
}
