/*
 * Sends requests to a donation web service over a shared OkHttp client and turns each JSON reply
 * into a DonatonAlerts object, delivered through an RxJava Observable. fetchAlerts does a plain
 * GET. createDonation and createPayin build a parameter map, and postForm joins it with
 * encodeParams into one form field named data and POSTs it. Nothing is sent until the Observable
 * is subscribed, and each subscription sends its own request; work runs on the io scheduler and
 * results or errors arrive on the Android main thread.
 */
package com.renrero.next.live.events;

import android.text.TextUtils;

import com.vk.core.network.Network;
import com.renrero.next.api.models.DonationAlertsField;
import com.renrero.next.api.models.DonationAlertsPayin;
import com.renrero.next.api.models.DonatonAlerts;
import com.renrero.next.live.base.rx.CancellableCallSource;
import com.renrero.next.utils.L;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class DonationAlertsClient {

  private static volatile DonationAlertsClient instance = null;
  private final OkHttpClient httpClient;

  private DonationAlertsClient() {
    this.httpClient = Network.getClient();
  }

  /**
   * Double-checked locking: the unlocked null test skips the lock once the instance exists, and
   * the second test inside the lock keeps two racing threads from both building one.
   */
  public static DonationAlertsClient getInstance() {
    if (instance == null) {
      synchronized (DonationAlertsClient.class) {
        if (instance == null) {
          instance = new DonationAlertsClient();
        }
      }
    }
    return instance;
  }

  /**
   * call and response are fields of CancellableCallSource. cancelRequests runs only after the body
   * has been parsed, so a parse failure goes straight to the catch. An exception reaches onError
   * only while the emitter is still live; after disposal it is dropped.
   */
  private Observable<DonatonAlerts> postForm(final String url, final Map<String, String> params) {
    return Observable.create(new CancellableCallSource<DonatonAlerts>() {
          @Override
          public final void subscribe(ObservableEmitter<DonatonAlerts> emitter) throws Exception {
            try {
              super.subscribe(emitter);
              // All parameters travel as the single value of data, which FormBody encodes once
              // more.
              FormBody formBody = new FormBody.Builder()
                      .add("data", encodeParams(params))
                      .build();
              Request request = new Request.Builder()
                      .url(url)
                      .method("POST", formBody)
                      .build();
              call = httpClient.newCall(request);
              response =  call.execute();
              String json = response.body().string();
              JSONObject root = new JSONObject(json);

              DonatonAlerts result = new DonatonAlerts(root);
              cancelRequests();
              emitter.onNext(result);
              emitter.onComplete();
            } catch (Exception e) {
            if(emitter != null && !emitter.isDisposed()) {
              emitter.onError(e);
            }
          }
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Joins entries as key=value with & between them, in the map's iteration order, and encodes
   * nothing. For currency=RUB and amount=100 the result is currency=RUB&amount=100 or the reverse
   * order. An empty map gives an empty string, and a null value becomes the text null.
   */
  public  static String encodeParams(final Map<String, String> params) {
    String result = "";
    for(Map.Entry<String, String> param: params.entrySet()) {
      String fragment = param.getKey() + "=" + param.getValue();
      result += result.length() == 0 ? fragment : "&" + fragment;
    }
    return  result;
  }

  /**
   * A null or empty defaultValue makes the key fieldName_encrypted, carrying the encoded name;
   * otherwise the key is fieldName, carrying the encoded defaultValue.
   */
  private static void putField(final Map<String, String> params, DonationAlertsField obj) throws UnsupportedEncodingException {
    if (TextUtils.isEmpty(obj.defaultValue)) {
      params.put(obj.fieldName +  "_encrypted", URLEncoder.encode(obj.name, "utf-8"));
    } else {
      params.put(obj.fieldName, URLEncoder.encode(obj.defaultValue, "utf-8"));
    }
  }

  /**
   * Emits and handles errors as postForm does, but cancelRequests runs before the JSON is parsed.
   */
  public final Observable<DonatonAlerts> fetchAlerts(final String url) {
    return Observable.create(new CancellableCallSource<DonatonAlerts>() {
      @Override
      public final void subscribe(ObservableEmitter<DonatonAlerts> emitter) throws Exception {
        try {
          super.subscribe(emitter);
          Request request = new Request.Builder()
                  .url(url).build();
          call = httpClient.newCall(request);
          response =  call.execute();
          String json = response.body().string();

          cancelRequests();
          JSONObject rootObject = new JSONObject(json);
          DonatonAlerts result = new DonatonAlerts(rootObject);
          emitter.onNext(result);
          emitter.onComplete();
        } catch (Exception e) {
        if(emitter != null && !emitter.isDisposed()) {
          emitter.onError(e);
        }
      }
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }


  /**
   * Basic step: comment and name are URL-encoded before postForm; other values go in as they are.
   */
  public final Observable<DonatonAlerts> createDonation(String url, int amount, String comment, String userName, String currency) {
    Map<String, String> params = new HashMap();
    params.put("currency", currency);
    params.put("amount", amount + "");
    // Only UnsupportedEncodingException is caught: it is logged and the request still goes out,
    // missing whichever of comment and name were not yet put.
    try {
      params.put("comment", URLEncoder.encode(comment, "UTF8"));
      params.put("name", URLEncoder.encode(userName, "UTF8"));
    } catch (UnsupportedEncodingException e) {
      L.d(e);
    }
    params.put("referrer", "vk_mobile");
    params.put("step", "basic");
    return postForm(url, params);
  }

  public final Observable<DonatonAlerts> createPayin(String url, String uid, int amount, String comment, String currency, String userName, DonationAlertsField name, DonationAlertsPayin payin) {
    Map<String, String> params = new HashMap();
    try {
      // The uid is sent under two keys, and every value, amount included, is URL-encoded before
      // encodeParams joins them.
      params.put("_vk_id_encrypted", URLEncoder.encode(uid, "UTF8"));
      params.put("_vk_id", URLEncoder.encode(uid, "UTF8"));
      params.put("amount", URLEncoder.encode(amount + "", "UTF8"));
      params.put("comment", URLEncoder.encode(comment, "UTF8"));
      params.put("currency", URLEncoder.encode(currency, "UTF8"));
      params.put("name", URLEncoder.encode(userName, "UTF8"));
      if (payin != null) {
        params.put("billing_system_type", URLEncoder.encode(payin.name, "utf-8"));
      }
      // A later put with an equal key replaces the earlier entry. Additional fields can therefore
      // replace the name field's entry, while referrer, step and vk_test_group, put last, keep
      // their fixed values.
      if (name != null) {
        putField(params, name);
      }
      if (payin != null && payin.additionalFields != null) {
        for (Map.Entry<String, DonationAlertsField> entry : payin.additionalFields.entrySet()) {
          DonationAlertsField obj = entry.getValue();
          putField(params, obj);
        }
      }
      params.put("referrer", URLEncoder.encode("vk_mobile", "UTF8"));
      params.put("step", URLEncoder.encode("billing", "UTF8"));
      params.put("vk_test_group", URLEncoder.encode("2", "UTF8"));
    } catch (UnsupportedEncodingException e) {
      L.d(e);
    }
    return postForm(url, params);
  }
}
