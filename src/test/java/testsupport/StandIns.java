package testsupport;

import android.content.Context;
import android.nfc.Tag;
import android.os.Bundle;

import com.torvodor.app.network.AccountServiceStandIn;
import com.torvodor.app.network.NetworkClient;

import java.io.IOException;

import standin.configservice.ConfigServiceStandIn;
import unnamed.LabelingService;

/**
 * The stand-in servers of stubs/ (account service, configuration and document service), started
 * once per test JVM on free localhost ports, and NFC tags for the sensor and pen stand-ins.
 */
public final class StandIns {
    private static AccountServiceStandIn account;
    private static ConfigServiceStandIn config;

    private StandIns() {
    }

    public static synchronized AccountServiceStandIn account() {
        if (account == null) {
            try {
                account = AccountServiceStandIn.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        account.setFailing(false);
        return account;
    }

    public static synchronized ConfigServiceStandIn config() {
        if (config == null) {
            try {
                config = ConfigServiceStandIn.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return config;
    }

    /** Points the app's service settings at both stand-ins. */
    public static void connect(Context context) {
        NetworkClient.setBaseUrl(context, account().baseUrl());
        LabelingService.setBaseUrl(context, config().getBaseUrl());
    }

    /** A sensor's NFC-V tag whose id is the memory image (see SensorTag.memoryImage). */
    public static Tag sensorTag(byte[] memoryImage) {
        return Tag.createMockTag(memoryImage, new int[]{5 /* NFC_V */}, new Bundle[]{new Bundle()}, 0L);
    }

    /** A pen's ISO-DEP tag whose historical bytes are the pen image (see PenTagImage.image). */
    public static Tag penTag(byte[] penImage) {
        Bundle extras = new Bundle();
        extras.putByteArray("histbytes", penImage);
        return Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{3 /* ISO_DEP */}, new Bundle[]{extras}, 0L);
    }
}
