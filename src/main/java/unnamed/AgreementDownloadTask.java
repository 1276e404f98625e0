/*
 * Downloads one agreement for a given version. It first asks the API for the agreement's version
 * text, then checks free storage, then downloads the zip archive, unpacks it into the manager's
 * agreement file and returns the unpacked location as a success result. A failed version request
 * raises NetworkErrorException. The temporary zip is deleted once unpacking ends, whether or not
 * it worked.
 */
package unnamed;

import android.accounts.NetworkErrorException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * A task which will download an agreement, and may throw an exception if something goes wrong.
 */
public final class AgreementDownloadTask implements Callable {

    /**
     * Supplies the API client, the context and the file helpers that call uses.
     */
    public final AgreementManager downloader;

    public final String version;

    public final Agreement agreement;

    /**
     * Constructor.
     *
     * @param downloader the delegate implementation for downloading
     * @param version    the version to get agreements for
     * @param agreement  the agreement to download
     */
    public AgreementDownloadTask(final AgreementManager downloader, final String version, final Agreement agreement) {
        this.downloader = downloader;
        this.version = version;
        this.agreement = agreement;
    }

    @Override
    public final Object call()
            throws NetworkErrorException {
        Logger2.log("Downloading agreement version [" + agreement + "]");
        final Response response =
                downloader.api.getAgreementVersion(DeviceHeaders.current(), version, agreement.type).execute();
        // An unsuccessful reply stops the task before any storage check or download, and the
        // message carries the raw HTTP status code.
        if (!response.isSuccessful()) {
            throw new NetworkErrorException("Server returned " + response.rawResponse.code);
        }
        final String body = (String) response.body;
        final String agreementVersion;
        // Line breaks are removed from the body, so a reply of "3\n" becomes version "3". A null
        // body falls back to version "1".
        if (body != null) {
            agreementVersion = body.replace("\n", "");
        } else {
            agreementVersion = "1";
        }
        // at least 5 MB of free storage is required
        if (DeviceHeaders.availableStorage(downloader.context) < 5242880L) {
            throw new InsufficientStorageException();
        }
        Logger2.log("Downloading agreement [" + agreement.type + "]");
        final File zipFile = downloader.saveResponse(
                downloader.api.downloadAgreement(DeviceHeaders.current(), version, agreement.type).execute(), null);
        // The zip is saved before the try block, so it is deleted only if saving succeeded.
        // Unpacking errors are rethrown as a RuntimeException.
        try {
            final File unzippedAgreement = downloader.getAgreementFile(agreementVersion, agreement);
            DeviceHeaders.prepare(unzippedAgreement);
            IntentFactory.unzip(zipFile, unzippedAgreement);
            final String location = DeviceHeaders.pathOf(unzippedAgreement);
            // Throws NumberFormatException when the version text is not a decimal int. This
            // happens after unpacking, and the finally block still deletes the zip.
            Integer.parseInt(agreementVersion);
            return new DownloadResult.Success(location);
        } catch (final IOException e) {
            throw new RuntimeException("Error unzipping.", e);
        } finally {
            zipFile.delete();
        }
    }
}
