/*
 * Calls the app's own WebApi from HttpMethods against the server that TestSupport starts, blocking
 * on the first emitted value of each call. Before each test, setUp stores a fresh random uniqid
 * and an empty CookieKey in the isSingleTakePhoto cache, so every test begins as a new device with
 * no session. The three tests cover the free-count decrement and Word export, login by SMS code
 * through to logout, and the server refusing client-side changes to the free count.
 */
package com.tordara.ocr.data.network;

import com.tordara.ocr.MyApp;
import com.tordara.ocr.TestSupport;
import com.tordara.ocr.data.bean.LoginBean;
import com.tordara.ocr.data.bean.PayBean;
import com.tordara.ocr.data.bean.PpOcrResultBean;
import com.tordara.ocr.data.network.down.DownloadUtil;
import com.tordara.ocr.ui.utils.CachePut;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import stubs.server.TestAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The app's own HttpMethods/WebApi against the server stand-in, one test per endpoint group. */
@RunWith(RobolectricTestRunner.class)
public class HttpMethodsTest {
    private WebApi api;
    /**
     * JUnit builds a new instance for each test method, so each test gets its own id and its own
     * server account with the default free count.
     */
    private final String device = UUID.randomUUID().toString();

    @Before
    public void setUp() {
        // Starts the server on the first call in the run; later calls return the same instance.
        TestSupport.server();
        cache("uniqid", device);
        cache("CookieKey", "");
        api = HttpMethods.getInstance().getPpApi();
    }

    private void cache(String key, String value) {
        new CachePut().putCacheStringG(MyApp.getAppContext(), "isSingleTakePhoto", key, value);
    }

    /**
     * The multipart body is built from a file, so the JPEG bytes are first written to a temp file.
     * The upload is sent as the "file" part and the single response is awaited.
     */
    private PpOcrResultBean recognise(byte[] jpeg) throws Exception {
        File photo = File.createTempFile("page", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg);
        }
        return api.uploadFile(MultipartBody.Part.createFormData("file", photo.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), photo))).blockingFirst();
    }

    @Test
    public void recognitionCountsDownFreeTimesAndExportsWord() throws Exception {
        LoginBean user = api.getUserData().blockingFirst();
        assertEquals(0, user.getError());
        assertEquals(0, user.getData().getVip_type());
        // The starting count is read rather than assumed, so the test checks only a drop of one
        // per recognition: for example, 3 before the upload must become 2 after it.
        int free = user.getData().getFree_times();

        PpOcrResultBean ocr = recognise(TestSupport.page("Hello OCR", "Second line"));
        assertEquals(0, ocr.getError());
        assertEquals(free - 1, ocr.getData().getFree_times());
        assertTrue(ocr.getData().getResult().getWords_result().get(0).getWords().contains("Hello"));
        assertTrue(ocr.getData().getResult().getWords_result().get(1).getWords().contains("Second"));

        // The conversion is keyed by the recognition's log_id, and the returned file_name is used
        // as the download URL.
        String url = api.toWords(ocr.getData().getResult().getLog_id(), "1").blockingFirst().getData().getFile_name();
        // A one-element array lets the anonymous listener hand the file back. waitUntil runs the
        // main looper until the file is set.
        final File[] docx = new File[1];
        DownloadUtil.get().download(url, MyApp.getAppContext().getCacheDir().getPath(), "page.docx",
                new DownloadUtil.OnDownloadListener() {
                    public void onStart() {
                    }

                    public void onDownloadSuccess(File file) {
                        docx[0] = file;
                    }

                    public void onDownloading(int progress) {
                    }

                    public void onDownloadFailed(Exception e) {
                        throw new AssertionError(e);
                    }
                });
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return docx[0] != null;
            }
        });
        try (ZipFile zip = new ZipFile(docx[0])) {
            String xml = new java.util.Scanner(zip.getInputStream(zip.getEntry("word/document.xml")), "UTF-8")
                    .useDelimiter("\\A").next();
            // A .docx file is a zip archive, and the two lines must appear in word/document.xml in
            // the order they were drawn.
            assertTrue(xml.indexOf("Hello") < xml.indexOf("Second"));
        }

        // Once the count is forced to zero, the next upload must fail and must leave the count at
        // 0, not below it.
        TestAccounts.setFreeTimes(TestSupport.server(), device, 0);
        PpOcrResultBean refused = recognise(TestSupport.page("No more"));
        assertNotEquals(0, refused.getError());
        assertEquals(0, api.getUserData().blockingFirst().getData().getFree_times());
    }

    @Test
    public void loginByCodeGivesASessionUntilLogout() {
        String phone = "13812345678";
        assertEquals(1002, api.checkphone(phone).blockingFirst().getError());
        String code = api.getPhoneCode(phone).blockingFirst().getData();
        // The wrong code is always different from the issued one: "111111" is used when the issued
        // code is "000000", and "000000" otherwise.
        assertNotEquals(0, api.login(phone, code.equals("000000") ? "111111" : "000000").blockingFirst().getError());

        LoginBean login = api.login(phone, code).blockingFirst();
        assertEquals(0, login.getError());
        // Once the session key is cached, later calls act as this user. checkphone then changes
        // from 1002 to 0 because the phone is now registered.
        cache("CookieKey", login.getData().getCookiekey());
        assertEquals(phone, api.getUserData().blockingFirst().getData().getPhone());
        assertEquals(0, api.checkphone(phone).blockingFirst().getError());

        assertEquals("", api.logout().blockingFirst().getData().getCookiekey());
        // The cache still holds the old key after logout, and the server now rejects it with 1001.
        assertEquals(1001, api.getUserData().blockingFirst().getError());
    }

    @Test
    public void serverKeepsFreeCountAndPaymentToItself() {
        // The client cannot set its own free count. A pay request only returns order info, leaving
        // the account non-VIP with its 3 free recognitions.
        assertNotEquals(0, api.editFreeTimes("99").blockingFirst().getError());
        PayBean pay = api.pay("1", "1", "30").blockingFirst();
        assertEquals(0, pay.getError());
        assertTrue(pay.getData().getOrderinfo().length() > 0);
        assertEquals("Sign=WXPay", pay.getData().getRaw().getPackageX());
        LoginBean user = api.getUserData().blockingFirst();
        assertEquals(0, user.getData().getVip_type());
        assertEquals(3, user.getData().getFree_times());
        assertEquals(0, api.suggest("13800000000", "很好用").blockingFirst().getError());
    }
}
