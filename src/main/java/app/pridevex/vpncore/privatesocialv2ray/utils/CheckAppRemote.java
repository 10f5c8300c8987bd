/*
 * Fetches a remote JSON document over OkHttp and reports this app's entry to a Listener, always on
 * the main thread. start checks that the network is available, then launches a coroutine on an IO
 * scope that calls fetch. fetch gets the request URL from Companion.decodeToken and enqueues an
 * asynchronous call. A successful body goes to parseResponse, which looks up the object keyed by
 * the app's package name. Every failure goes through postError to deliverError. A listener must be
 * set with setListener for any result to be seen, because results that arrive while it is null are
 * dropped.
 */
package app.pridevex.vpncore.privatesocialv2ray.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.CipherUtil;
import unnamed.StringDecoder;
import unnamed.SystemInfo;

public final class CheckAppRemote {
   public final Context context;
   /**
    * Bound to the main looper, so success and error callbacks run on the main thread whether they
    * start on OkHttp's thread or the coroutine's.
    */
   public final Handler mainHandler;
   public final OkHttpClient client;
   /**
    * May be null. Both deliverError and parseResponse check it and deliver nothing when it is
    * unset.
    */
   public Listener listener;
   /**
    * Assigned by start only when the network is available, so cancel has nothing to act on before
    * that.
    */
   public Job job;
   /**
    * Combines the IO dispatcher with a SupervisorJob, so one failed child does not cancel the
    * scope's other children.
    */
   public final CoroutineScope scope;

   /**
    * Supplies the encrypted token that decodeToken turns into the URL. It depends on the native
    * library loaded in the static block.
    */
   private static final native String getRFixTokenUK();

   public static final String token = StringDecoder.decode("", "");
   public static final CheckAppRemote.Companion companion = new CheckAppRemote.Companion();

   /**
    * Runs on the main thread through postError. It reads the listener when it runs, not when the
    * error was posted.
    */
   public static final void deliverError(CheckAppRemote remote, String error) {
      Intrinsics.checkNotNullParameter(remote, StringDecoder.decode("", ""));
      Intrinsics.checkNotNullParameter(error, StringDecoder.decode("", ""));
      CheckAppRemote.Listener current = remote.listener;
      if (current != null) {
         current.onError(error);
      }
   }

   static {
      // Loaded when the class initialises, so the native token method is bound before any instance
      // can call fetch.
      System.loadLibrary(StringDecoder.decode("", ""));
   }

   /**
    * Both timeouts are 60 seconds. A SOCKS proxy is set only when proxyMode is true and proxyType
    * equals one of the two decoded names: the first uses port 10808, the second port 1080. Any
    * other type, or proxyMode false, leaves the builder with no explicit proxy.
    */
   public static OkHttpClient buildClient(String proxyType, boolean proxyMode) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      TimeUnit unit = TimeUnit.SECONDS;
      OkHttpClient.Builder timedBuilder = builder.connectTimeout(60L, unit).readTimeout(60L, unit);
      Proxy proxy = null;
      if (proxyMode) {
         if (Intrinsics.areEqual(proxyType, StringDecoder.decode("", ""))) {
            proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
         } else if (Intrinsics.areEqual(proxyType, StringDecoder.decode("", ""))) {
            proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
         }
      }

      if (proxy != null) {
         timedBuilder.proxy(proxy);
      }

      return timedBuilder.build();
   }

   /**
    * Cancels only the coroutine started by start. It does nothing if start never launched one.
    */
   public final void cancel() {
      Job current = this.job;
      if (current != null) {
         current.cancel(null);
      }
   }

   /**
    * Returns as soon as the call is queued, so the launching coroutine ends before the response
    * arrives. A RuntimeException from decodeToken is thrown straight back to the caller.
    */
   public final void fetch() {
      String url = companion.decodeToken();

      Request request = new Request.Builder().url(url).build();
      this.client.newCall(request).enqueue(new Callback() {
         @Override
         public void onResponse(Call call, Response response) {
            Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
            Intrinsics.checkNotNullParameter(response, StringDecoder.decode("", ""));
            CheckAppRemote remote = CheckAppRemote.this;
            // The response and its body are closed afterwards, passing along any failure.
            Throwable failure = null;
            try {
               // A non-2xx status or a missing body reports the status code, for example "HTTP
               // error: 404", and skips parsing.
               if (!response.isSuccessful() || response.body() == null) {
                  remote.postError("HTTP error: " + response.code());
               } else {
                  ResponseBody responseBody = response.body();
                  String body = null;
                  if (responseBody != null) {
                     Throwable bodyFailure = null;
                     try {
                        // Reads the whole body into memory. closeFinally closes it whether the
                        // read succeeds or throws.
                        body = responseBody.string();
                     } catch (Throwable t) {
                        bodyFailure = t;
                        throw t;
                     } finally {
                        CloseableKt.closeFinally(responseBody, bodyFailure);
                     }
                  }
                  if (body == null) {
                     body = StringDecoder.decode("", "");
                  }
                  remote.parseResponse(body);
               }
            } catch (Throwable t) {
               failure = t;
               // OkHttp calls no onFailure once a response has come: the listener is told here
               remote.postError("Failed to fetch data: " + t.getMessage());
               // After the listener is told, the same throwable is rethrown unchanged so that
               // OkHttp's dispatcher still sees it.
               throw rethrow(t);
            } finally {
               CloseableKt.closeFinally(response, failure);
            }
         }

         @Override
         public void onFailure(Call call, IOException e) {
            Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
            Intrinsics.checkNotNullParameter(e, StringDecoder.decode("", ""));
            // Connection, DNS and timeout failures end here. Timeouts follow the 60-second limits
            // set in buildClient.
            CheckAppRemote.this.postError("Failed to fetch data: " + e.getMessage());
         }

         // Rethrows any throwable without declaring it.
         @SuppressWarnings("unchecked")
         private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
         }
      });
   }

   /**
    * The top level must be a JSON object. It holds one shared value read into url, plus one object
    * per package name. A missing entry for this package posts a decoded message. Malformed JSON
    * posts "Failed to parse data: " with the exception message. A null body posts another decoded
    * message.
    */
   public final void parseResponse(String body) {
      String msg;
      if (body != null) {
         String packageName = this.context.getPackageName();

         try {
            JSONObject allData = new JSONObject(body);
            // Read from the top level, not from the app's entry, so every package in the document
            // shares this value.
            String url = allData.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (allData.has(packageName)) {
               JSONObject appData = allData.getJSONObject(packageName);
               // Both flags default to false when the key is absent or is not a boolean.
               boolean status = appData.optBoolean(StringDecoder.decode("", ""), false);
               boolean isForce = appData.optBoolean(StringDecoder.decode("", ""), false);
               String msgKh = appData.optString(StringDecoder.decode("", ""), "");
               if (msgKh == null) {
                  msgKh = "";
               }

               String msgEn = appData.optString(StringDecoder.decode("", ""), "");
               if (msgEn == null) {
                  msgEn = "";
               }

               String contentEn = appData.optString(StringDecoder.decode("", ""), "");
               if (contentEn == null) {
                  contentEn = "";
               }

               String contentKh = appData.optString(StringDecoder.decode("", ""), "");
               if (contentKh == null) {
                  contentKh = "";
               }

               // The listener is taken once and captured by the posted lambda, so a later
               // setListener does not redirect this result.
               CheckAppRemote.Listener current = this.listener;
               if (current != null) {
                  Intrinsics.checkNotNull(url);
                  // heard on the main thread, as the errors are
                  String kh = msgKh, en = msgEn, bodyEn = contentEn, bodyKh = contentKh;
                  // The arguments follow the Listener signature: contentKh comes last, after
                  // isForce, not beside contentEn.
                  this.mainHandler.post(() -> current.onSuccess(status, url, kh, en, bodyEn, isForce, bodyKh));
               }
               return;
            }

            // Reached when the JSON parsed but has no key equal to this app's package name.
            this.postError(StringDecoder.decode("", ""));
            return;
         } catch (Exception e) {
            StringDecoder.decode("", "");
            msg = "Failed to parse data: " + e.getMessage();
         }
      } else {
         msg = StringDecoder.decode("", "");
      }

      this.postError(msg);
   }

   public final void postError(String msg) {
      // Only posts the work, so it can be called from any thread.
      this.mainHandler.post(() -> deliverError(this, msg));
   }

   /**
    * Replaces any earlier listener, because only one is kept.
    */
   public final void setListener(CheckAppRemote.Listener listener) {
      Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));
      this.listener = listener;
   }

   public final void start() {
      // When offline, it posts a decoded error and leaves job as it was.
      if (SystemInfo.isNetworkAvailable(this.context)) {

         // A suspend lambda with one state and no suspension point. State 0 calls fetch and
         // completes at once, so any other label is an illegal resume.
         final class FetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
            public int label;

            public FetchCoroutine(Continuation completion) {
               super(2, completion);
            }

            @Override
            public final Continuation create(Object value, Continuation completion) {
               return new FetchCoroutine(completion);
            }

            public final Object invoke(CoroutineScope scope, Continuation completion) {
               return ((FetchCoroutine) this.create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            }

            @Override
            public Object invoke(Object scope, Object completion) {
               return this.invoke((CoroutineScope) scope, (Continuation) completion);
            }

            @Override
            public final Object invokeSuspend(Object result) {
               IntrinsicsKt.getCOROUTINE_SUSPENDED();
               switch (this.label) {
               case 0:
                  ResultKt.throwOnFailure(result);

                  try {
                     // Catches failures that happen while the request is being built, such as
                     // decodeToken's wrapped exception or a URL that Request.Builder rejects, and
                     // reports them instead of letting them escape the scope.
                     CheckAppRemote.this.fetch();
                  } catch (Exception e) {
                     CheckAppRemote.this.postError("Error: " + e.getMessage());
                  }

                  return Unit.INSTANCE;
               default:
                  throw new IllegalStateException(StringDecoder.decode("", ""));
               }
            }
         }

         // Starts immediately on the IO scope and keeps the Job so that cancel can stop it.
         this.job = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchCoroutine(null));
      } else {
         this.postError(StringDecoder.decode("", ""));
      }
   }

   /**
    * proxyType must be non-null even when proxyMode is false.
    */
   public CheckAppRemote(Context context, String proxyType, boolean proxyMode) {
      Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
      Intrinsics.checkNotNullParameter(proxyType, StringDecoder.decode("", ""));
      this.context = context;
      this.mainHandler = new Handler(Looper.getMainLooper());
      this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
      this.client = this.buildClient(proxyType, proxyMode);
   }

   public static final class Companion {
      public Companion() {
      }

      public final String readNativeToken() {
         return getRFixTokenUK();
      }

      // Decrypts the native token with the decoded key into the request URL.
      public final String decodeToken() {
         try {
            String url = CipherUtil.decrypt(this.readNativeToken(), FileUtils.fromAlphabetHex(CipherUtil.encodedKey));
            Intrinsics.checkNotNull(url);
            return url;
         } catch (Exception e) {
            // Any decryption error is wrapped unchecked, so fetch declares no exceptions.
            throw new RuntimeException(e);
         }
      }
   }

   /**
    * Both methods are called on the main thread. onSuccess receives the app entry's two flags and
    * four texts, plus the shared url.
    */
   public interface Listener {
      void onSuccess(boolean status, String url, String msgKh, String msgEn, String contentEn, boolean isForce, String contentKh);

      void onError(String error);
   }
}
