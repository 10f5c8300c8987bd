package app.pridevex.vpncore.privatesocialv2ray.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.C3;
import unnamed.CipherUtil;
import unnamed.Gj;
import unnamed.Go;
import unnamed.Ia;
import unnamed.L7;
import unnamed.M6;
import unnamed.N6;
import unnamed.StringDecoder;
import unnamed.SystemInfo;
import unnamed.Tj;
import unnamed.Ub;
import unnamed.Vb;
import unnamed.Vj;
import unnamed.Zj;
import unnamed.ef;
import unnamed.k7;
import unnamed.o3;
import unnamed.pm;
import unnamed.qc;
import unnamed.u4;
import unnamed.vm;
import unnamed.z3;
import unnamed.z6;

public final class CheckAppRemote {
   public final Context context;
   public final Handler mainHandler;
   public final ef client;
   public Listener listener;
   public qc job;
   public final M6 scope;

   private static final native String getRFixTokenUK();

   public static final String token = StringDecoder.decode("", "");
   public static final CheckAppRemote.Companion companion = new CheckAppRemote.Companion(null);

   public static final void access$callFetch(CheckAppRemote remote) {
      remote.fetch();
   }

   public static final String access$readNativeToken() {
      return getRFixTokenUK();
   }

   public static final void access$callParse(CheckAppRemote remote, String body) {
      remote.parseResponse(body);
   }

   public static final void access$callPostError(CheckAppRemote remote, String msg) {
      remote.postError(msg);
   }

   public static final void access$deliverError(CheckAppRemote remote, String error) {
      Ub.e(remote, StringDecoder.decode("", ""));
      Ub.e(error, StringDecoder.decode("", ""));
      CheckAppRemote.Listener current = remote.listener;
      if (current != null) {
         current.onError(error);
      }
   }

   static {
      System.loadLibrary(StringDecoder.decode("", ""));
   }

   public final ef buildClient(String proxyType, boolean proxyMode) {
      ef.a builder = new ef.a();
      TimeUnit unit = TimeUnit.SECONDS;
      ef.a timedBuilder = builder.b(60L, unit).H(60L, unit);
      Proxy proxy = null;
      if (proxyMode) {
         if (Ub.a(proxyType, StringDecoder.decode("", ""))) {
            proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
         } else if (Ub.a(proxyType, StringDecoder.decode("", ""))) {
            proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
         }
      }

      if (proxy != null) {
         timedBuilder.G(proxy);
      }

      return timedBuilder.a();
   }

   public final void cancel() {
      qc current = this.job;
      if (current != null) {
         qc.a.a(current, null, 1, null);
      }
   }

   public final void fetch() {
      String url = companion.decodeToken();

      Gj request = new Gj.a().g(url).a();
      this.client.v(request).d(new C3() {
         @Override
         public void a(z3 call, Tj response) {
            Ub.e(call, StringDecoder.decode("", ""));
            Ub.e(response, StringDecoder.decode("", ""));
            CheckAppRemote remote = CheckAppRemote.this;
            // The response and its body are closed afterwards, passing along any failure.
            Throwable failure = null;
            try {
               if (!response.s() || response.a() == null) {
                  CheckAppRemote.access$callPostError(remote, "HTTP error: " + response.j());
               } else {
                  Vj responseBody = response.a();
                  String body = null;
                  if (responseBody != null) {
                     Throwable bodyFailure = null;
                     try {
                        body = responseBody.j();
                     } catch (Throwable t) {
                        bodyFailure = t;
                        throw t;
                     } finally {
                        u4.a(responseBody, bodyFailure);
                     }
                  }
                  if (body == null) {
                     body = StringDecoder.decode("", "");
                  }
                  CheckAppRemote.access$callParse(remote, body);
               }
            } catch (Throwable t) {
               failure = t;
               throw rethrow(t);
            } finally {
               u4.a(response, failure);
            }
         }

         @Override
         public void b(z3 call, IOException e) {
            Ub.e(call, StringDecoder.decode("", ""));
            Ub.e(e, StringDecoder.decode("", ""));
            CheckAppRemote.access$callPostError(CheckAppRemote.this, "Failed to fetch data: " + e.getMessage());
         }

         // Rethrows any throwable without declaring it.
         @SuppressWarnings("unchecked")
         private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
         }
      });
   }

   public final void parseResponse(String body) {
      String msg;
      if (body != null) {
         String packageName = this.context.getPackageName();

         try {
            JSONObject allData = new JSONObject(body);
            String url = allData.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (allData.has(packageName)) {
               JSONObject appData = allData.getJSONObject(packageName);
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

               CheckAppRemote.Listener current = this.listener;
               if (current != null) {
                  Ub.b(url);
                  current.onSuccess(status, url, msgKh, msgEn, contentEn, isForce, contentKh);
               }
               return;
            }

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
      CheckAppRemote remote = this;
      this.mainHandler.post(() -> access$deliverError(remote, msg));
   }

   public final void setListener(CheckAppRemote.Listener listener) {
      Ub.e(listener, StringDecoder.decode("", ""));
      this.listener = listener;
   }

   public final void start() {
      if (SystemInfo.isNetworkAvailable(this.context)) {

         final class FetchCoroutine extends vm implements Ia {
            public int label;

            public FetchCoroutine(z6 completion) {
               super(2, completion);
            }

            @Override
            public final z6 create(Object value, z6 completion) {
               return new FetchCoroutine(completion);
            }

            public final Object invoke(M6 scope, z6 completion) {
               return ((FetchCoroutine) this.create(scope, completion)).invokeSuspend(Go.a);
            }

            @Override
            public Object invoke(Object scope, Object completion) {
               return this.invoke((M6) scope, (z6) completion);
            }

            @Override
            public final Object invokeSuspend(Object result) {
               Vb.c();
               switch (this.label) {
               case 0:
                  Zj.b(result);

                  try {
                     CheckAppRemote.access$callFetch(CheckAppRemote.this);
                  } catch (Exception e) {
                     CheckAppRemote.access$callPostError(CheckAppRemote.this, "Error: " + e.getMessage());
                  }

                  return Go.a;
               default:
                  throw new IllegalStateException(StringDecoder.decode("", ""));
               }
            }
         }

         this.job = o3.b(this.scope, null, null, new FetchCoroutine(null), 3, null);
      } else {
         this.postError(StringDecoder.decode("", ""));
      }
   }

   public CheckAppRemote(Context context, String proxyType, boolean proxyMode) {
      Ub.e(context, StringDecoder.decode("", ""));
      Ub.e(proxyType, StringDecoder.decode("", ""));
      this.context = context;
      this.mainHandler = new Handler(Looper.getMainLooper());
      this.scope = N6.a(L7.b().o(pm.b(null, 1, null)));
      this.client = this.buildClient(proxyType, proxyMode);
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(k7 constructorMarker) {
         this();
      }

      public final String readNativeToken() {
         return CheckAppRemote.access$readNativeToken();
      }

      // Decrypts the native token with the decoded key into the request URL.
      public final String decodeToken() {
         try {
            String url = CipherUtil.decrypt(this.readNativeToken(), FileUtils.fromAlphabetHex(CipherUtil.encodedKey));
            Ub.b(url);
            return url;
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
      }
   }

   public interface Listener {
      void onSuccess(boolean status, String url, String msgKh, String msgEn, String contentEn, boolean isForce, String contentKh);

      void onError(String error);
   }
}
