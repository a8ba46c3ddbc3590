/*
 * Downloads a dated newspaper edition into local storage in one of two formats and reports every
 * step through a LiveData that the caller observes. For the single-archive format, one web service
 * fills a ".complete" archive under the products folder, which the disk executor unpacks into a
 * folder under unzipproducts and then deletes, while a cover thumbnail is fetched in parallel. For
 * PDF, an edition-detail call leads to a start-trace call. Each page that has a file is then
 * downloaded as its own zip, unzipped into one shared folder, and merged into a MediatorLiveData
 * that counts finished and failed pages against the edition's page count. Values move through
 * starting, loading, unpacking, thumbnailLoaded, success and error states, posted from web-service
 * callbacks and the disk executor.
 */
package com.e_i.presse.helpers.datededitiondownload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.newspaper.Book;
import com.e_i.presse.businessmodel.newspaper.DatedEdition;
import com.e_i.presse.businessmodel.newspaper.DownloadedEvdarixProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedPagePdfProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.businessmodel.newspaper.Page;
import com.e_i.presse.core.extensions.FileExtensionKt;
import com.e_i.presse.core.utils.FileUtils;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.webservice.newspaper.DownloadImageThumbnailWebservice;
import com.e_i.presse.webservice.newspaper.DownloadEvdarixFormatWebservice;
import com.e_i.presse.webservice.newspaper.DownloadPdfPageWebservice;
import com.e_i.presse.webservice.newspaper.EditionPdfDetailWebservice;
import com.e_i.presse.webservice.newspaper.EndDownloadTraceWebservice;
import com.e_i.presse.webservice.newspaper.EvdarixDownloadCanceller;
import com.e_i.presse.webservice.newspaper.StartDownloadTraceWebservice;
import com.ei.EIApplication;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.exceptions.WebServiceException;
import com.evdarix.foundation.CompleteArchive;
import com.evdarix.foundation.FoundationContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DatedEditionDownloadHelper {
    /**
     * Formats a publication date as eight digits, year then month then day; for example 5 March
     * 2021 becomes "20210305", which becomes part of the archive file name.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", EIApplication.getLocale());

    /**
     * Both folder names start with a slash and are appended directly to baseStoragePath. Archives
     * are written here only until they are unpacked, while FINAL_FOLDER keeps the unpacked
     * content.
     */
    private static final String ARCHIVE_FOLDER = "/products/";
    private static final String FINAL_FOLDER = "/unzipproducts/";

    /**
     * Only its diskIO executor is used, to run archive unpacking away from the callback thread
     * that reports the end of a download.
     */
    private final AppExecutors appExecutors;
    @NonNull
    private final String baseStoragePath;
    /**
     * Used for nothing but building the CompleteArchive that unpacks the single-archive format.
     */
    private final FoundationContext foundationContext;

    /**
     * Only stores its collaborators; no file or network work starts until one of the download
     * methods is called.
     */
    public DatedEditionDownloadHelper(@NonNull String baseStoragePath, AppExecutors appExecutors, FoundationContext foundationContext) {
        this.baseStoragePath = baseStoragePath;
        this.appExecutors = appExecutors;
        this.foundationContext = foundationContext;
    }

    /**
     * Permet de supprimer les fichiers (miniature et contenu) des produits téléchargés.
     *
     * @param products produits à supprimer.
     */
    public void deleteDownloadedProduct(List<DownloadedProductBase> products) {
        // A null or empty list does nothing.
        if (products != null && !products.isEmpty()) {
            for (DownloadedProductBase product : products) {
                // Each path is deleted only when non-empty, so a product whose thumbnail never
                // arrived, with thumbnailPath still null, still has its content removed.
                if (!StringUtils.isEmpty(product.thumbnailPath)) {
                    FileUtils.deleteFile(product.thumbnailPath);
                }
                if (!StringUtils.isEmpty(product.filePath)) {
                    FileUtils.deleteFile(product.filePath);
                }
            }
        }
    }

    //region Evdarix

    /**
     * Méthode permettant de télécharger une édition au format Evdarix.
     *
     * @param datedEdition        édition à télécharger.
     * @param isUserAuthenticated indique si l'utilisateur est authentifié (non utilisé).
     * @return un live data concernant les étapes de téléchargement et le résultat final.
     */
    public LiveData<DownloadProduct<DownloadedEvdarixProduct>> downloadEvdarixFormat(final DatedEdition datedEdition, final boolean isUserAuthenticated) {
        // Returned to the caller at once. Every state arrives later, through postValue from
        // callbacks and the disk executor, or through setValue from the thumbnail callback.
        final MutableLiveData<DownloadProduct<DownloadedEvdarixProduct>> result = new MutableLiveData<>();
        if (datedEdition != null && datedEdition.getFormatEvdarix() != null) {
            // For edition code "ABC" published on 5 March 2021 the name is "evdarix_ABC_20210305".
            // The archive goes to base + "/products/evdarix_ABC_20210305.complete" and the content
            // to base + "/unzipproducts/evdarix_ABC_20210305", with the thumbnail inside that
            // folder. The same edition and date always map to the same paths.
            final String fileName = "evdarix_" + datedEdition.getEdition().getCode() + "_" + DATE_FORMAT.format(datedEdition.getPublicationDate());
            final String archivePath = baseStoragePath + ARCHIVE_FOLDER + fileName + ".complete";
            final String finalPath = baseStoragePath + FINAL_FOLDER + fileName;
            final String imagePath = baseStoragePath + FINAL_FOLDER + fileName + "/thumbnail.jpg";
            // One product instance is shared by every callback below. The unpack job fills
            // filePath and fileSize, the thumbnail callback fills thumbnailPath, and every posted
            // state carries this same object.
            final DownloadedEvdarixProduct evdarixProduct = new DownloadedEvdarixProduct(datedEdition, null, null, null);

            // Built before the web service so that the starting and loading states can hand it to
            // observers. It receives the web service only once that service exists, just before
            // start.
            final EvdarixDownloadCanceller downloadCanceller = new EvdarixDownloadCanceller(archivePath, finalPath);

            // Téléchargement de l'archive Evdarix
            final DownloadEvdarixFormatWebservice evdarixWebservice = new DownloadEvdarixFormatWebservice(archivePath, datedEdition, new DownloadEvdarixFormatWebservice.Listener() {
                @Override
                public void downloadStarted(@NonNull DatedEdition datedEdition, long size) {}

                @Override
                public void downloadEnded(@NonNull final DatedEdition datedEdition) {
                    // Unpacking is announced before the disk job is queued, so it is emitted ahead
                    // of the success or error that the job posts.
                    result.postValue(DownloadProduct.unpacking(evdarixProduct));

                    // On créé le dossier final de téléchargement, et on dézippe dedans
                    appExecutors.diskIO.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Declared outside the try block so the finally can remove the archive
                            // whatever the unpack outcome.
                            final File archiveFile = new File(archivePath);

                            try {
                                // Dézipage de l'archive
                                final CompleteArchive evdarixArchive = new CompleteArchive(foundationContext, archiveFile);
                                // Any exception from opening or unpacking the archive reaches the
                                // catch below. In that case filePath is never assigned and stays
                                // null.
                                evdarixArchive.unpackTo(finalPath);

                                // On stocke le chemin du dossier Evdarix
                                evdarixProduct.filePath = finalPath;
                                // The size is measured on the unpacked folder, not on the
                                // downloaded archive, and is expressed in megabytes by the
                                // extension.
                                evdarixProduct.fileSize = FileExtensionKt._getFileSizeInMb(new File(evdarixProduct.filePath));

                                result.postValue(DownloadProduct.success(evdarixProduct));
                            } catch (Exception e) {
                                // The failure is logged and the product is still attached to the
                                // error, so observers know which edition failed.
                                Log.e(e);
                                result.postValue(DownloadProduct.error("Erreur lors de l'écriture.", evdarixProduct));
                            } finally {
                                // Peu importe le résultat on efface l'archive dézippée
                                if (!archiveFile.delete()) {
                                    // If the archive cannot be removed now, it is scheduled for
                                    // removal when the virtual machine exits.
                                    archiveFile.deleteOnExit();
                                }
                            }
                        }
                    });
                }

                @Override
                public void downloadUpdated(@NonNull DatedEdition datedEdition, float percentage, long totalSize) {
                    // totalSize is ignored. Each progress step carries the canceller, so an
                    // observer can stop the download while it runs.
                    result.postValue(DownloadProduct.loading(evdarixProduct, percentage, downloadCanceller));
                }

                @Override
                public void onServiceStarted(WebService webService) {
                    // The first state an observer receives from a successful start, already
                    // holding the canceller.
                    result.postValue(DownloadProduct.starting(evdarixProduct, downloadCanceller));
                }

                @Override
                public void onServiceFinished(WebService webService) {}

                @Override
                public void onError(WebServiceException exception, WebService webService) {
                    // An error from the archive download carries only the exception message; no
                    // unpacking is queued in that case.
                    result.postValue(DownloadProduct.error(exception.getMessage(), evdarixProduct));
                }
            });
            // On propage l'action d'annulation de téléchargement
            downloadCanceller.setWebservice(evdarixWebservice);

            // Started only after the canceller has been wired to the service, so a cancel issued
            // from any later state reaches this download.
            evdarixWebservice.start();

            // Téléchargement de l'image de couverture
            if (!StringUtils.isEmpty(datedEdition.getImageUrl())) {
                // The thumbnail download runs independently of the archive download, so its result
                // can arrive before or after success. Its errors are ignored, so a missing cover
                // never turns the edition into an error.
                new DownloadImageThumbnailWebservice(imagePath, datedEdition.getImageUrl(), new DownloadImageThumbnailWebservice.Listener() {

                    @Override
                    public void downloadEnded() {
                        // thumbnailPath is set before the state is emitted, so observers read a
                        // product that already holds the path.
                        evdarixProduct.thumbnailPath = imagePath;
                        // set, not posted: this runs on the main thread, and a post would replace the result that the unpack posted and that is not yet delivered
                        result.setValue(DownloadProduct.thumbnailLoaded(evdarixProduct, downloadCanceller));
                    }

                    @Override
                    public void onServiceStarted(WebService webService) {}

                    @Override
                    public void onServiceFinished(WebService webService) {}

                    @Override
                    public void onError(WebServiceException exception, WebService webService) {}
                }).start();
            }
        } else {
            // A null edition or an edition with no such format gives an error with null data, and
            // no web service is started.
            result.postValue(DownloadProduct.error("Aucune édition Evdarix à télécharger.", null));
        }

        // Returned before any callback has run.
        return result;
    }

    //endregion

    //region PDF

    /**
     * Méthode permettant de télécharger une édition au format PDF, en téléchargeant chaque page séparement.
     *
     * @param datedEdition édition à télécharger.
     * @return un live data concernant les étapes de téléchargement et le résultat final.
     */
    public LiveData<DownloadProduct<DownloadedPdfProduct>> downloadPdfFormat(final DatedEdition datedEdition) {
        // A MediatorLiveData is used so that each page's LiveData can be attached as a source,
        // while edition-level states are posted directly on it.
        final MediatorLiveData<DownloadProduct<DownloadedPdfProduct>> result = new MediatorLiveData<>();
        // The PDF format key must be present and non-empty. It drives the detail request, the
        // trace request, the folder name and every page archive name.
        if (datedEdition != null && datedEdition.getFormatPdf() != null && !StringUtils.isEmpty(datedEdition.getFormatPdf().getKey())) {
            // Récupération du détail de l'édition au format PDF
            new EditionPdfDetailWebservice(datedEdition.getFormatPdf().getKey(), new EditionPdfDetailWebservice.Listener() {
                @Override
                public void onServiceStarted(WebService webService) {
                    // This early starting state wraps the requested edition, not the parsed one,
                    // and passes no canceller; the PDF path offers no cancellation.
                    result.postValue(DownloadProduct.starting(new DownloadedPdfProduct(datedEdition, null, null, null), null));
                }

                @Override
                public void onServiceFinished(WebService webService) {}

                @Override
                public void onError(WebServiceException exception, WebService webService) {
                    // Detail errors carry null data, because no product exists yet at this stage.
                    result.postValue(DownloadProduct.error(exception.getMessage(), null));
                }

                @Override
                public void editionDetailParsed(DatedEdition newlyParsedDatedEdition) {
                    // Création de l'objet final de téléchargement
                    final String finalPath = baseStoragePath + FINAL_FOLDER + newlyParsedDatedEdition.getFormatPdf().getKey();
                    final String imagePath = finalPath + "/thumbnail.jpg";
                    // Shared by every page observer and by the thumbnail callback; it collects the
                    // tracking key, the failed pages, the folder path, the completion flag and the
                    // size.
                    final DownloadedPdfProduct pdfProduct = new DownloadedPdfProduct(newlyParsedDatedEdition, null, null, null);

                    // Lancement de la trace de téléchargement
                    new StartDownloadTraceWebservice(newlyParsedDatedEdition.getFormatPdf().getKey(), new StartDownloadTraceWebservice.Listener() {
                        @Override
                        public void downloadTraceParsed(@NonNull String trackingKey) {
                            // Kept so the end-of-download trace can be sent once every page has
                            // succeeded.
                            pdfProduct.trackingKey = trackingKey;

                            // This count is the target that finished pages are compared against.
                            // For example, with 10 pages where 8 succeed and 2 fail, the tenth
                            // result sees 8 + 2 == 10 and posts an error naming 2 pages.
                            int numberOfPages = newlyParsedDatedEdition.getFormatPdf().getNumberOfAvailablePages();
                            // Holds the requested page of each successful download; only its size
                            // matters for the counts below.
                            final List<Object> downloadedPages = new ArrayList<>();

                            for (Book book : newlyParsedDatedEdition.getFormatPdf().getBooks()) {
                                for (Page page : book.getPages()) {
                                    // Pages qui peuvent être téléchargées
                                    if (page.containsFile) {
                                        // Téléchargement de chaque page
                                        final LiveData<DownloadProduct<DownloadedPagePdfProduct>> dataLiveData = downloadPage(finalPath, newlyParsedDatedEdition, book, page);
                                        // downloadPage returns null on invalid input. Such a page
                                        // is neither downloaded nor counted as failed.
                                        if (dataLiveData != null) {
                                            // On observe l'avancement de chaque page, puis on récupère le résultat
                                            result.addSource(dataLiveData, new Observer<DownloadProduct<DownloadedPagePdfProduct>>() {
                                                @Override
                                                public void onChanged(@Nullable DownloadProduct<DownloadedPagePdfProduct> downloadedPagePdfProductDownloadProduct) {
                                                    // States without data are ignored. Only ERROR and
                                                    // SUCCESS are handled, so the starting and unpacking
                                                    // states of a page fall through without effect.
                                                    if (downloadedPagePdfProductDownloadProduct != null && downloadedPagePdfProductDownloadProduct.data != null) {
                                                        // On vérifie l'état du téléchargement (page en cours ou résultat final)
                                                        switch (downloadedPagePdfProductDownloadProduct.status) {
                                                            case ERROR:
                                                                // On stocke à part les pages qui n'ont pas pu être téléchargées (pour l'instant)
                                                                result.removeSource(dataLiveData);
                                                                pdfProduct.failedDownloadedPages.add(downloadedPagePdfProductDownloadProduct.data.requestedPage);

                                                                // The edition error is posted only once every page
                                                                // has finished one way or the other; until then the
                                                                // remaining pages are awaited.
                                                                if (downloadedPages.size() + pdfProduct.failedDownloadedPages.size() == numberOfPages) {
                                                                    result.postValue(DownloadProduct.error("Erreur lors du téléchargement sur " + pdfProduct.failedDownloadedPages.size() + " pages", pdfProduct));
                                                                }
                                                                break;
                                                            case SUCCESS:
                                                                // On stocke à part les pages téléchargées correctement
                                                                result.removeSource(dataLiveData);
                                                                downloadedPages.add(downloadedPagePdfProductDownloadProduct.data.requestedPage);
                                                                // The shared folder path is recorded on the first
                                                                // successful page and rewritten with the same value
                                                                // on later ones.
                                                                pdfProduct.filePath = finalPath;

                                                                // Edition entièrement téléchargée
                                                                if (downloadedPages.size() == numberOfPages) {
                                                                    pdfProduct.isComplete = true;
                                                                    // Measured on the whole shared folder, which also
                                                                    // holds the thumbnail if it has already arrived.
                                                                    pdfProduct.fileSize = FileExtensionKt._getFileSizeInMb(new File(pdfProduct.filePath));
                                                                    result.postValue(DownloadProduct.success(pdfProduct));

                                                                    // The end trace is sent only after full success. Its
                                                                    // outcome is ignored and has no effect on the posted
                                                                    // result.
                                                                    new EndDownloadTraceWebservice(pdfProduct.trackingKey, new WebServiceListener() {
                                                                        @Override
                                                                        public void onServiceStarted(WebService webService) {

                                                                        }

                                                                        @Override
                                                                        public void onError(WebServiceException exception, WebService webService) {

                                                                        }

                                                                        @Override
                                                                        public void onServiceFinished(WebService webService) {

                                                                        }
                                                                    }).start();
                                                                } else if (downloadedPages.size() + pdfProduct.failedDownloadedPages.size() == numberOfPages) {
                                                                    // Toutes les pages ont été traitées, mais au moins une s'est mal déroulée
                                                                    result.postValue(DownloadProduct.error("Erreur lors du téléchargement sur " + pdfProduct.failedDownloadedPages.size() + " pages", pdfProduct));
                                                                } else {
                                                                    // Téléchargement toujours en cours
                                                                    result.postValue(DownloadProduct.loading(pdfProduct, ((float) downloadedPages.size() / (float) numberOfPages) * 100, null));
                                                                }
                                                                // Leaves the switch after the success branch; any
                                                                // other status has no case and falls through without
                                                                // effect.
                                                                break;
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onServiceStarted(WebService webService) {}

                        @Override
                        public void onServiceFinished(WebService webService) {}

                        @Override
                        public void onError(WebServiceException exception, WebService webService) {
                            // A trace error carries null data. Page downloads are started only
                            // inside downloadTraceParsed, so none of them begin after this error.
                            result.postValue(DownloadProduct.error(exception.getMessage(), null));
                        }
                    }).start();

                    // Téléchargement de l'image de couverture
                    if (!StringUtils.isEmpty(newlyParsedDatedEdition.getImageUrl())) {
                        // Started right after the trace request, without waiting for it, so the
                        // cover and the pages download side by side.
                        new DownloadImageThumbnailWebservice(imagePath, newlyParsedDatedEdition.getImageUrl(), new DownloadImageThumbnailWebservice.Listener() {

                            @Override
                            public void downloadEnded() {
                                // The thumbnail sits in the same folder as the pages, at finalPath
                                // plus "/thumbnail.jpg".
                                pdfProduct.thumbnailPath = imagePath;
                                // set, not posted, as for the Evdarix format: a post would replace the last page's result not yet delivered
                                result.setValue(DownloadProduct.thumbnailLoaded(pdfProduct, null));
                            }

                            @Override
                            public void onServiceStarted(WebService webService) {}

                            @Override
                            public void onServiceFinished(WebService webService) {}

                            @Override
                            public void onError(WebServiceException exception, WebService webService) {}
                        }).start();
                    }
                }
            }).start();
        } else {
            // Unlike the other error states, this one wraps a product even when the edition itself
            // is null.
            result.postValue(DownloadProduct.error("Aucune édition à télécharger.", new DownloadedPdfProduct(datedEdition, null, null, null)));
        }

        return result;
    }

    /**
     * Permet de télécharger une page PDF.
     *
     * @param folderPath   chemin du dossier de téléchargement.
     * @param datedEdition édition contenant la page.
     * @param book         cahier contenant la page.
     * @param page         page à télécharger.
     * @return un live data concernant les étapes de téléchargement et le résultat final, ou null si les paramètres sont invalides.
     */
    private LiveData<DownloadProduct<DownloadedPagePdfProduct>> downloadPage(final String folderPath, final DatedEdition datedEdition, final Book book, final Page page) {
        // Each page has its own LiveData, which the edition-level mediator observes as a source.
        final MutableLiveData<DownloadProduct<DownloadedPagePdfProduct>> result = new MutableLiveData<>();

        // Returns null when any input is missing, and the caller then skips the page.
        if (!StringUtils.isEmpty(folderPath) && datedEdition != null && datedEdition.getFormatPdf() != null && book != null && page != null) {
            // Page à stocker
            final DownloadedPagePdfProduct pageProduct = new DownloadedPagePdfProduct(datedEdition, null, folderPath, book, page, null);

            // Appel au web-service de téléchargement de fichier
            final String archivePath = baseStoragePath + ARCHIVE_FOLDER + datedEdition.getFormatPdf().getKey() + "_page_" + page.getPositionInNewspaper() + ".zip";
            // For key "K1" and position 4 the archive is base + "/products/K1_page_4.zip". Each
            // page has its own archive, so pages downloading at the same time never share a file.
            DownloadPdfPageWebservice downloadWebservice = new DownloadPdfPageWebservice(archivePath, datedEdition.getFormatPdf().getKey(), page.getPositionInNewspaper(), new DownloadPdfPageWebservice.Listener() {
                @Override
                public void downloadStarted(String editionKey, int pageNumber, long totalSize) {
                    // Per-page progress is not forwarded, because downloadUpdated is empty.
                    // Edition progress comes only from counting finished pages.
                    result.postValue(DownloadProduct.starting(pageProduct, null));
                }

                @Override
                public void downloadUpdated(String editionKey, int pageNumber, long currentPercentage, long totalSize) {}

                @Override
                public void downloadEnded(String editionKey, int pageNumber) {
                    // Announces unpacking before the disk job is queued, as the single-archive
                    // path does.
                    result.postValue(DownloadProduct.unpacking(pageProduct));

                    // Une fois le téléchargement terminé, on dézippe le fichier dans le dossier final
                    appExecutors.diskIO.execute(new Runnable() {
                        @Override
                        public void run() {
                            final File zipFile = new File(archivePath);
                            final File finalFolder = new File(folderPath);

                            try {
                                // Every page of the edition is unzipped into the same target
                                // folder.
                                unzip(zipFile, finalFolder);

                                // The page is marked complete only after unzip returns without an
                                // exception.
                                pageProduct.isComplete = true;
                                result.postValue(DownloadProduct.success(pageProduct));
                            } catch (IOException e) {
                                // I/O failures become a page error, which the mediator counts
                                // among the failed pages.
                                result.postValue(DownloadProduct.error(e.getMessage(), pageProduct));
                            } finally {
                                // Peu importe le résultat on efface l'archive dézippée
                                if (!zipFile.delete()) {
                                    zipFile.deleteOnExit();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onServiceStarted(WebService webService) {}

                @Override
                public void onServiceFinished(WebService webService) {}

                @Override
                public void onError(WebServiceException exception, WebService webService) {
                    // The page product is attached so that the mediator observer, which ignores
                    // states without data, still counts this page as failed.
                    result.postValue(DownloadProduct.error(exception.getMessage(), pageProduct));
                }
            });

            // The download starts before the caller attaches this LiveData as a source. A value
            // set before that stays held by the LiveData and is delivered once it is observed.
            downloadWebservice.start();

            return result;
        } else {
            return null;
        }
    }

    /**
     * Permet de dézipper un fichier.
     *
     * @param zipFile   chemin du fichier zipper.
     * @param targetDir chemin où dézipper le fichier.
     * @throws IOException exception de dézipage.
     */
    private static void unzip(File zipFile, File targetDir) throws IOException {
        // Closing the outer ZipInputStream in the finally below also closes the buffered and file
        // streams it wraps.
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            //buffer for read and write data to file
            byte[] buffer = new byte[8192];
            ZipEntry ze;
            // getNextEntry moves to the next entry. Reads then return -1 at the end of that entry,
            // not at the end of the whole archive.
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDir, ze.getName());
                // A directory entry creates its own path, while a file entry only needs its parent
                // folder.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                // mkdirs also creates missing parents. If it fails, a FileNotFoundException, which
                // is an IOException, reaches the caller's catch.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                // Directory entries carry no content to copy.
                if (ze.isDirectory())
                    continue;

                // Guard against entries escaping the target directory (zip slip)
                String canonicalizedPath = file.getCanonicalPath();
                // Appending the separator keeps a sibling from passing the check: with target
                // "/a/b", the path "/a/bc/x" does not start with "/a/b/".
                if (!canonicalizedPath.startsWith(targetDir.getCanonicalPath() + File.separator)) {
                    // SecurityException is unchecked, so it is not an IOException.
                    throw new SecurityException("Security warning : " + file.getCanonicalPath() + " / " + targetDir);
                }

                // FileOutputStream truncates any file already at this path before writing.
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    int len;
                    // Copies the current entry until read returns -1.
                    while ((len = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, len);
                    }
                } finally {
                    // Closed for each entry, even when a write fails.
                    fout.close();
                }
            }
        } finally {
            // Runs on success and on every exception, so the archive file is never left open.
            zis.close();
        }
    }

    //endregion
}
