/*
 * Holds one log entry as either a literal string or a string-resource id with format arguments,
 * together with a severity level and the creation time. format resolves the text with a Context
 * when one is given; without one it builds a fallback from the id and the arguments. The entry is
 * Parcelable, and the parcel constructor reads the fields in the same order writeToParcel writes
 * them. One resource id is special-cased to build a version and signing-certificate summary
 * through buildAppInfo.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Parcel;
import android.os.Parcelable;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.FormatFlagsConversionMismatchException;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

public class LocalizedMessage implements Parcelable {

    /**
     * When message is non-null it takes precedence over resId and args in format.
     */
    public Object[] args = null;
    public String message = null;
    public StatusLog.ErrorLevel level = StatusLog.ErrorLevel.DEFAULT;
    public int resId;
    /**
     * Set to System.currentTimeMillis() by the two value constructors; the parcel constructor
     * keeps the original time instead.
     */
    public long timestamp;

    public StatusLog.ErrorLevel getLevel() {
        return level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public static final Parcelable.Creator<LocalizedMessage> CREATOR = new Parcelable.Creator<LocalizedMessage>() {

        @Override
        public LocalizedMessage createFromParcel(Parcel in) {
            return new LocalizedMessage(in);
        }

        @Override
        public LocalizedMessage[] newArray(int size) {
            return new LocalizedMessage[size];
        }
    };

    public LocalizedMessage(StatusLog.ErrorLevel level, int resId, Object... args) {
        this.level = level;
        this.resId = resId;
        this.args = args;

        this.timestamp = System.currentTimeMillis();
    }

    public LocalizedMessage(StatusLog.ErrorLevel level, String msg) {
        this.level = level;
        this.message = msg;

        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Reads args, message, resId, level and timestamp; this order must stay in step with
     * writeToParcel.
     */
    public LocalizedMessage(Parcel p) {
        this.args = p.readArray(Object.class.getClassLoader());
        this.message = p.readString();
        this.resId = p.readInt();
        this.level = StatusLog.ErrorLevel.fromInt(p.readInt());
        this.timestamp = p.readLong();
    }

    /**
     * Puts the delimiter only between tokens: ["a", 1] with ", " gives "a, 1", and an empty array
     * gives "".
     */
    public static String join(CharSequence delimiter, Object[] tokens) {
        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (Object token : tokens) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(token);
        }
        return sb.toString();
    }

    /**
     * Hashes the encoded first signing certificate and compares the digest with two digests held
     * by StatusLog. A match leaves the signature text empty; otherwise it is set to a fixed
     * string. Version text is formatted from versionName and versionCode.
     */
    public final String buildAppInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // These defaults are returned if the package lookup, the certificate parsing or the digest
        // setup throws.
        String signature = StringDecoder.decode("", "");String version =StringDecoder.decode("", "");
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature sig = packageInfo.signatures[0];

            CertificateFactory cf = CertificateFactory.getInstance(StringDecoder.decode("", ""));
            X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sig.toByteArray()));
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode("", ""));
            md.update(c.getEncoded());
            byte[] messageDigest = md.digest();

            if (Arrays.equals(messageDigest, StatusLog.primarySignatureDigest) ||
                    Arrays.equals(messageDigest, StatusLog.secondarySignatureDigest))
                signature = "";
            else
                signature = StringDecoder.decode("", "");

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = String.format(StringDecoder.decode("", ""), pInfo.versionName, pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException ignored) {

        }

        return context.getResources().getString(StringIds.appVersionInfo, version, signature);
    }

    /**
     * The order is literal message first, then Context-based resolution, then the fallback without
     * a Context.
     */
    public String format(Context appContext) {
        try {
            if (message != null) {
                return message;
            } else if (appContext != null) {
                if (resId == StringIds.appVersionInfo) {
                    return buildAppInfo(appContext);
                }
                if (args == null) {
                    return appContext.getString(resId);
                }
                return appContext.getString(resId, args);
            } else {
                // Without a Context there are no resources, so the text is built from the numeric
                // resId plus the arguments joined by join.
                String text = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), resId);
                if (args != null) {
                    text += join(StringDecoder.decode("", ""), args);
                }
                return text;
            }
        } catch (UnknownFormatConversionException e) {
            if (appContext != null) {
                throw new UnknownFormatConversionException(e.getLocalizedMessage() + format(null));
            } else {
                throw e;
            }

        } catch (FormatFlagsConversionMismatchException e) {
            if (appContext != null) {
                throw new FormatFlagsConversionMismatchException(e.getLocalizedMessage() + format(null), e.getConversion());
            } else {
                throw e;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Resolves the text against the application instance.
        return format(PrideVexApplication.getInstance());
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeArray(args);
        p.writeString(message);
        p.writeInt(resId);
        p.writeInt(level.getInt());
        p.writeLong(timestamp);
    }
}
