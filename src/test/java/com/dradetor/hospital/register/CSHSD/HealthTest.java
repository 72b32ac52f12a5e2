/*
 * Drives the app's health screens end to end the way a user would, then checks both what each
 * screen shows and what the stub server stored. The helpers at the bottom chain together: menu()
 * opens the home screen, loginAs() goes through the Login screen, tap() opens a menu entry, and
 * the pick and type helpers fill dialogs and input rows. The host and server fields come from
 * AppTest and are shared by every step. A test must log in before it opens any member screen, and
 * it calls awaitRows before reading rows, because lists fill in only after the server answers.
 * HostPdfRenderer and HostPdfPage let the report test open a PDF on the JVM.
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaPlayer;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.VideoView;

import com.dradetor.hospital.register.CSHSD.Function.WebView;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.health.Baby_Add;
import com.dradetor.hospital.register.CSHSD.health.Baby_Vaccination_Detail;
import com.dradetor.hospital.register.CSHSD.health.Baby_Vaccination_List;
import com.dradetor.hospital.register.CSHSD.health.Education_Instruction;
import com.dradetor.hospital.register.CSHSD.health.Education_Instruction_Detail;
import com.dradetor.hospital.register.CSHSD.health.Education_List;
import com.dradetor.hospital.register.CSHSD.health.Obstetrics_List;
import com.dradetor.hospital.register.CSHSD.health.PDFViewer;
import com.dradetor.hospital.register.CSHSD.health.Pregnant_Add;
import com.dradetor.hospital.register.CSHSD.health.TGReporter;
import com.dradetor.hospital.register.CSHSD.health.UltraSound;
import com.dradetor.hospital.register.CSHSD.member.Login;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.HealthService;
import stubserver.MemberService;

/**
 * Each test gets host, which starts screens and runs the app until a screen appears, and server,
 * the stub backend whose member data the tests seed and inspect.
 */
public class HealthTest extends AppTest {

    @Test
    public void obstetricsAsksForTheDueDateThenShowsThatWeeksChecksAndResetClearsIt() throws Exception {
        // With a name given, loginAs first creates the member on the stub server, so this member
        // has no due date yet.
        MainMenu menu = loginAs("A223456701", "0780102", "林媽媽");
        // With no pregnancy on record, entry 1010 lands on Pregnant_Add instead of the list.
        tap(menu, 1010);
        Pregnant_Add add = host.waitFor(Pregnant_Add.class, 5000);
        // The due date is still empty, so submitting must only raise the validation message and
        // stay on the screen.
        add.findViewById(R.id.updateDueButton).performClick();
        assertEquals("預產期資訊不可空白", awaitDialog());
        clickDialogButton("好的，我瞭解了");

        // A due date 100 days away means 280 - 100 = 180 days pregnant, which is 25 full weeks and
        // 5 days, so the list must say 25 weeks and show the week 24-28 check.
        LocalDate due = LocalDate.now().plusDays(100);
        pickDue(add, due);
        add.findViewById(R.id.updateDueButton).performClick();
        Obstetrics_List list = host.waitFor(Obstetrics_List.class, 10000);
        // The server keeps the due date in the same ROC yyyMMdd form that roc() builds.
        assertEquals(roc(due), pregnants("A223456701").getJSONObject(0).getString("due"));
        awaitRows(list, 3);
        assertEquals("林媽媽", text(list, R.id.nameTextView));
        // The screen spells the ROC year with three digits and the month and day with two, as
        // roc() does.
        assertEquals(String.format("預產期：%03d年%02d月%02d日", due.getYear() - 1911, due.getMonthValue(), due.getDayOfMonth()),
                text(list, R.id.dueTextView));
        assertEquals("妊娠期：25週", text(list, R.id.pregantTextView));
        assertTrue(rowText(list, 0, R.id.memoTextView).startsWith("第5次產前檢查（妊娠第24-28週）"));
        assertEquals("百日咳疫苗（Tdap）", rowText(list, 2, R.id.payItemTextView));

        // Reset asks for confirmation first; only the confirm button clears the server's list.
        list.findViewById(R.id.resetBtn).performClick();
        clickDialogButton("我要清除資料");
        assertEquals("預產期資訊已經清除完成。", awaitDialog());
        assertEquals(0, pregnants("A223456701").length());
        clickDialogButton("好的，我瞭解了");
        // Opening entry 1010 again must fall back to Pregnant_Add, which shows that the reset
        // reached the server.
        tap(host.waitFor(MainMenu.class, 5000), 1010);
        host.waitFor(Pregnant_Add.class, 5000);
    }

    @Test
    public void educationAsksForTheDueDateThenShowsThatWeeksTextsAndItsPage() throws Exception {
        MainMenu menu = loginAs("A223456702", "0800304", "陳媽媽");
        tap(menu, 1012);
        Pregnant_Add add = host.waitFor(Pregnant_Add.class, 5000);
        // 280 - 7 * 18 = 154 days ahead leaves 126 days of pregnancy, exactly 18 weeks, so the
        // screen must read 18 weeks.
        pickDue(add, LocalDate.now().plusDays(280 - 7 * 18));
        add.findViewById(R.id.updateDueButton).performClick();
        Education_List list = host.waitFor(Education_List.class, 10000);
        awaitRows(list, 2);
        assertEquals("妊娠期：18週", text(list, R.id.pregantTextView));
        assertEquals("多數孕婦此時開始感覺胎動；安排妊娠20週前後的超音波檢查。", rowText(list, 0, R.id.memoTextView));
        assertEquals("胎兒身長約16公分、體重約300公克，開始長出胎毛與胎脂。", rowText(list, 1, R.id.memoTextView));

        // The more button opens the app's WebView screen on the education page for the current
        // week range, served here by the stub server.
        list.findViewById(R.id.moreBtn).performClick();
        WebView page = host.waitFor(WebView.class, 5000);
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.base)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/www.hospital.example/HealthEducation/pregnancy/3.html", url);
        // The page is fetched straight from the stub server to check that the URL really serves
        // the text for weeks 17 to 20.
        String html = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(html.contains("懷孕第17至20週") && html.contains("開始感覺胎動"));

        // The page engine refuses an expired certificate: the load is cancelled, with no way to go on.
        boolean[] cancelled = {false};
        android.webkit.WebView web = page.findViewById(R.id.base);
        // Calls the screen's WebViewClient directly with a handler whose proceed() fails the test,
        // so only cancel() may be reached.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { throw new AssertionError("loaded despite the certificate"); }
            @Override public void cancel() { cancelled[0] = true; }
        }, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, url));
        assertEquals("取得的網頁憑證已經失效(SSL_EXPIRED) 無法載入此網頁。", dialogMessage());
        // An expired certificate offers no button to continue loading, only one to cancel.
        assertNull(findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "繼續載入"));
        clickDialogButton("取消載入");
        assertTrue(cancelled[0]);
    }

    @Test
    public void aPassedDueDateSendsBothPregnancyScreensBackToPregnantAdd() throws Exception {
        MemberService.Member member = server.members().add("A223456703", "0790505", "pw1234", "黃媽媽", "0911222333", "");
        // Seeds a due date of yesterday, which both pregnancy screens must reject as passed.
        member.pregnants.put(new JSONObject().put("no", 1).put("due", roc(LocalDate.now().minusDays(1))));
        // A null name logs in as the member seeded above instead of creating one.
        MainMenu menu = loginAs("A223456703", "0790505", null);

        tap(menu, 1012);
        host.waitFor(Education_List.class, 5000);
        assertEquals("所填寫的預產期已過，請重新填寫", awaitDialog());
        clickDialogButton("好的，我瞭解了");
        // Leaving Pregnant_Add with its back button returns to the menu without saving anything.
        host.waitFor(Pregnant_Add.class, 5000).findViewById(R.id.retBtn).performClick();
        // Back closes the same message and the screen stays, with no week page for its more button.
        tap(host.waitFor(MainMenu.class, 5000), 1012);
        Education_List list = host.waitFor(Education_List.class, 5000);
        // The dialog is dismissed by cancelling instead of by its button, so the screen stays put
        // with no week chosen.
        awaitDialog();
        ShadowDialog.getLatestDialog().cancel();
        list.findViewById(R.id.moreBtn).performClick();
        // host.run returns the screen in front; it is still the list, so the more button did
        // nothing.
        assertSame(list, host.run(200));
        list.findViewById(R.id.retBtn).performClick();

        // The obstetrics entry follows the same passed-date path, and a fresh date 200 days ahead
        // lets it through to the list.
        tap(host.waitFor(MainMenu.class, 5000), 1010);
        host.waitFor(Obstetrics_List.class, 5000);
        assertEquals("所填寫的預產期已過，請重新填寫", awaitDialog());
        clickDialogButton("好的，我瞭解了");
        Pregnant_Add add = host.waitFor(Pregnant_Add.class, 5000);
        pickDue(add, LocalDate.now().plusDays(200));
        add.findViewById(R.id.updateDueButton).performClick();
        host.waitFor(Obstetrics_List.class, 10000);
    }

    @Test
    public void babyAddThenTheListShowsTheItemsDueAndTheDetailTheWholeSchedule() throws Exception {
        MainMenu menu = loginAs("A223456704", "0810606", "吳媽媽");
        tap(menu, 1011);
        Baby_Add add = host.waitFor(Baby_Add.class, 5000);
        // Validation checks the name before the birthday, so the two messages come one after the
        // other.
        add.findViewById(R.id.updateDueButton).performClick();
        assertEquals("姓名需要填寫", awaitDialog());
        clickDialogButton("好的，我瞭解了");
        type(add, 0, "吳小寶");
        add.findViewById(R.id.updateDueButton).performClick();
        assertEquals("生日需要填寫", awaitDialog());
        clickDialogButton("好的，我瞭解了");

        // A baby aged 3 months and 2 days must show age 0 years 3 months and the items listed
        // under 2 months.
        LocalDate birthday = LocalDate.now().minusMonths(3).minusDays(2);
        // Row 1 of Baby_Add is the birthday button row that opens the date wheels.
        pickBirthday(add, 1, birthday);
        add.findViewById(R.id.updateDueButton).performClick();
        Baby_Vaccination_List list = host.waitFor(Baby_Vaccination_List.class, 10000);
        JSONObject baby = babies("A223456704").getJSONObject(0);
        assertEquals("吳小寶", baby.getString("name"));
        assertEquals(roc(birthday), baby.getString("birthday"));

        // header, title, the three items of "2 months", the button row
        awaitRows(list, 6);
        assertEquals("吳小寶", rowText(list, 0, R.id.nameTextView));
        assertEquals("年齡：0歲3月", rowText(list, 0, R.id.birthdayTextView));
        assertEquals("13價結合型肺炎鏈球菌疫苗第一劑", rowText(list, 3, R.id.memoTextView));
        assertEquals("兒童預防保健第二次", rowText(list, 4, R.id.memoTextView));
        // Rows are header, title, three items and a button row, so rows 2 to 4 are items; the item
        // in row 4 has its detail button turned off.
        assertFalse(row(list, 4).findViewById(R.id.detailImageButton).isEnabled());
        row(list, 3).findViewById(R.id.detailImageButton).performClick();
        assertEquals("出生滿2個月接種，可與五合一疫苗同時於不同部位接種。", dialogMessage());
        clickDialogButton("好的，我瞭解了");

        // Row 5 is the button row, whose all-data button opens the whole schedule.
        row(list, 5).findViewById(R.id.allDataImageButton).performClick();
        Baby_Vaccination_Detail detail = host.waitFor(Baby_Vaccination_Detail.class, 5000);
        // 26 items in 11 sections, 10 separators between them
        assertEquals(36, ((ListView) detail.findViewById(R.id.base)).getAdapter().getCount());
        assertEquals("吳小寶", text(detail, R.id.nameTextView));
        assertTrue(row(detail, 0).findViewById(R.id.detailImageButton).isSelected());
        assertFalse(row(detail, 6).findViewById(R.id.detailImageButton).isSelected());
    }

    @Test
    public void aBabyAddedFromTheListAndTheBabiesRemovedOneByOne() throws Exception {
        MemberService.Member member = server.members().add("A223456705", "0770707", "pw1234", "張媽媽", "0911222333", "");
        // Seeds a baby who turns 2 today, so its age reads 2 years 0 months.
        member.babies.put(new JSONObject().put("name", "張大寶").put("no", 9001).put("birthday", roc(LocalDate.now().minusYears(2))));
        tap(loginAs("A223456705", "0770707", null), 1011);
        Baby_Vaccination_List list = host.waitFor(Baby_Vaccination_List.class, 5000);
        awaitRows(list, 5);
        assertEquals("年齡：2歲0月", rowText(list, 0, R.id.birthdayTextView));

        // A baby added from the list returns to the same list screen, which then holds both
        // babies.
        list.findViewById(R.id.addBabyBtn).performClick();
        Baby_Add add = host.waitFor(Baby_Add.class, 5000);
        type(add, 0, "張小寶");
        pickBirthday(add, 1, LocalDate.now().minusDays(3));
        add.findViewById(R.id.updateDueButton).performClick();
        host.waitFor(Baby_Vaccination_List.class, 10000);
        // the first baby's five rows, then the newborn's header, title, two items and button row
        awaitRows(list, 10);
        // The newborn's block starts right after the first baby's five rows.
        assertEquals("張小寶", rowText(list, 5, R.id.nameTextView));
        assertEquals(2, babies("A223456705").length());

        // The delete button on a header row names that baby in its confirmation message.
        row(list, 0).findViewById(R.id.deleteImageButton).performClick();
        assertEquals("是否確定要清除張大寶資訊", dialogMessage());
        clickDialogButton("我要清除資料");
        // After the delete the list has only the newborn's five rows, and the server keeps only
        // that baby.
        awaitRows(list, 5);
        assertEquals("張小寶", rowText(list, 0, R.id.nameTextView));
        assertEquals("張小寶", babies("A223456705").getJSONObject(0).getString("name"));

        // Removing the last baby leaves nothing to list, so the app returns to the menu and clears
        // the logged-in user's local copy too.
        row(list, 0).findViewById(R.id.deleteImageButton).performClick();
        clickDialogButton("我要清除資料");
        host.waitFor(MainMenu.class, 10000);
        assertEquals(0, babies("A223456705").length());
        assertEquals(0, Databall.Share().memberHelper.getLoginUserItem().getBabies().size());
    }

    @Test
    public void educationInstructionShowsTheMemosTopicsAndTheirPictures() throws Exception {
        // menu() is called only to get past the privacy page; this screen needs no login.
        menu();
        host.start(new Intent(host.app, Education_Instruction.class));
        Education_Instruction topics = host.waitFor(Education_Instruction.class, 5000);
        ListView list = topics.findViewById(R.id.base);
        // Tapping the picture of row 0 opens it in place: the count grows from 4 to 7.
        assertEquals(4, list.getAdapter().getCount());
        row(topics, 0).findViewById(R.id.titleImageView).performClick();
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("孕期營養", rowText(topics, 1, R.id.memoTextView));

        // The second picture was cached cut short (an interrupted save): its row stays empty.
        Files.write(new File(host.app.getFilesDir(), "doctorV2/edu0102.jpg").toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8});
        row(topics, 1).findViewById(R.id.titleImageView).performClick();
        Education_Instruction_Detail detail = host.waitFor(Education_Instruction_Detail.class, 5000);
        ListView images = detail.findViewById(R.id.base);
        assertEquals(2, images.getAdapter().getCount());
        // Waits for up to 50 runs of 100 ms for the first picture's download to be saved to the
        // cache.
        for (int i = 0; i < 50 && !new File(host.app.getFilesDir(), "doctorV2/edu0101.jpg").exists(); i++) {
            host.run(100);
        }
        assertTrue(new File(host.app.getFilesDir(), "doctorV2/edu0101.jpg").exists());
        // Exactly one fetch shows that the first picture was loaded once and then read from the
        // cache.
        assertEquals(1, server.imageFetchCount("/team/clinic/HealthEducation/edu0101.jpg"));
    }

    @Test
    public void ultraSoundListsTheMembersItemsPlaysOneAndDownloadsItToShare() throws Exception {
        server.members().add("A223456706", "0760808", "pw1234", "許媽媽", "0911222333", "");
        HealthService health = server.health();
        // The second recording's tag is kept because the video URL and the expected file bytes are
        // built from it.
        health.addUltraSound("A223456706", "20240301", "101500", "婦產科超音波室", "第20週");
        String tag = health.addUltraSound("A223456706", "20240412", "093000", "婦產科超音波室", "第26週");
        loginAs("A223456706", "0760808", null);
        // Android creates the manifest's content providers at process start, Picasso's among them; the host does not.
        Robolectric.setupContentProvider(PicassoProvider.class);

        host.start(new Intent(host.app, UltraSound.class));
        UltraSound screen = host.waitFor(UltraSound.class, 5000);
        awaitRows(screen, 2);
        // Row 1 holds the later recording, which shows the list keeps the server's order.
        assertEquals("20240412", rowText(screen, 1, R.id.dateTextView));
        // The id shown in the row names the saved file and appears in the failure message.
        String id = rowText(screen, 1, R.id.idTextView);

        row(screen, 1).findViewById(R.id.showImageButton).performClick();
        VideoView player = screen.findViewById(R.id.showVideo);
        assertEquals(server.baseUrl() + "/storage.example/ultrasound/video/" + tag + ".mp4", shadowOf(player).getVideoPath());
        // The host's player cannot play the placeholder bytes and says so: the cover comes down.
        Dialog cover = ShadowDialog.getLatestDialog();
        // Calls the player's error listener directly, since the host never produces the error
        // itself.
        shadowOf(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(cover.isShowing());
        screen.findViewById(R.id.retBtn).performClick();

        // A download broken off halfway says so and keeps nothing; the next tap downloads the whole video.
        File video = new File(host.app.getFilesDir(), "ultrasound/" + id + ".mp4");
        // Only the next download of this tag is broken, so the second tap gets the full file.
        health.breakNextDownload(tag);
        row(screen, 1).findViewById(R.id.downloadImageButton).performClick();
        // The failure message carries the row's id, and the half-written file must be gone
        // afterwards.
        assertEquals("檔案 " + id + " 下載.mp4 失敗", awaitDialog());
        assertFalse(video.exists());
        clickDialogButton("好的，我瞭解了");
        row(screen, 1).findViewById(R.id.downloadImageButton).performClick();
        Intent share = null;
        // The download runs off the main thread, so the loop idles the main looper, checks for a
        // started activity and sleeps 50 ms, for up to 100 tries, about 5 seconds.
        for (int i = 0; i < 100 && share == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(host.app).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(share);
        // The share goes out as a chooser that wraps the real send intent.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        // The saved file must match the server's video byte for byte, not a partial copy.
        assertArrayEquals(HealthService.videoBytes(tag), Files.readAllBytes(video.toPath()));
    }

    @Test
    @Config(shadows = {HostPdfRenderer.class, HostPdfPage.class})
    public void tgReporterListsTheMembersReportsAndShowsTheOneTapped() throws Exception {
        server.members().add("A223456707", "0750909", "pw1234", "周媽媽", "0911222333", "");
        server.health().addReport("A223456707", "血液常規檢查", "20240301");
        // The second report's index is kept to compare the downloaded PDF with its server bytes.
        String index = server.health().addReport("A223456707", "尿液檢查", "20240315");
        loginAs("A223456707", "0750909", null);

        host.start(new Intent(host.app, TGReporter.class));
        TGReporter screen = host.waitFor(TGReporter.class, 5000);
        awaitRows(screen, 2);
        assertEquals("尿液檢查", rowText(screen, 1, R.id.memoTextView));
        ListView list = screen.findViewById(R.id.base);
        // Clicks through the ListView's item listener at position 1, as a tap on the second report
        // would.
        list.performItemClick(row(screen, 1), 1, 1);
        PDFViewer viewer = host.waitFor(PDFViewer.class, 10000);
        File pdf = new File(host.app.getFilesDir(), "doctorV2/temp.pdf");
        // The viewer opens the report from this fixed temp file, so its bytes must equal the
        // server's PDF.
        assertArrayEquals(server.health().reportPdf(index), Files.readAllBytes(pdf.toPath()));
        // Gives the viewer's fragment time to open the renderer and fill in its page label.
        host.run(200);
        ViewGroup page = (ViewGroup) viewer.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The page label is the second child of the fragment view's second child; 1 / 1 comes from
        // the page count HostPdfRenderer reads from the file.
        assertEquals("1 / 1", ((TextView) ((ViewGroup) page.getChildAt(1)).getChildAt(1)).getText().toString());
    }

    @Test
    public void ultraSoundAndReportsOfAMemberWithoutAnyShowEmptyLists() {
        server.members().add("A223456708", "0740101", "pw1234", "趙媽媽", "0911222333", "");
        loginAs("A223456708", "0740101", null);
        host.start(new Intent(host.app, UltraSound.class));
        // Zero rows still needs an adapter, so awaitRows confirms the list loaded and was empty.
        awaitRows(host.waitFor(UltraSound.class, 5000), 0);
        host.start(new Intent(host.app, TGReporter.class));
        awaitRows(host.waitFor(TGReporter.class, 5000), 0);
    }

    @Test
    public void aScheduleTheServerCannotComputeShowsItsAnswerAndReturnsToTheMenu() throws Exception {
        MemberService.Member member = server.members().add("A223456709", "0720202", "pw1234", "劉媽媽", "0911222333", "");
        // A birthday that is not a date makes the server refuse to compute the schedule.
        member.babies.put(new JSONObject().put("name", "劉小寶").put("no", 9002).put("birthday", "未填"));
        tap(loginAs("A223456709", "0720202", null), 1011);
        host.waitFor(Baby_Vaccination_List.class, 5000);
        // The list screen shows the server's answer and then goes back to the menu once it is
        // dismissed.
        assertEquals("劉小寶的生日格式錯誤", awaitDialog());
        clickDialogButton("好的，我瞭解了");
        host.waitFor(MainMenu.class, 5000);
    }

    // ---- helpers: the screens as a user reaches and fills them

    /** Logs in (a new member with this name, or the one already on the server when name is null). */
    private MainMenu loginAs(String id, String rocBirthdate, String name) {
        if (name != null) {
            server.members().add(id, rocBirthdate, "pw1234", name, "0911222333", "");
        }
        menu().findViewById(R.id.memberBtn).performClick();
        Login login = host.waitFor(Login.class, 5000);
        // The Login list holds the id in row 0, the birthdate button in row 1 and the password in
        // row 2.
        type(login, 0, id);
        row(login, 1).findViewById(R.id.inputButton).performClick();
        // Lets the birthdate dialog appear before pickWheels looks for it as the latest dialog.
        host.run(100);
        // rocBirthdate is yyyMMdd: the first three digits are the ROC year, the next two the month
        // and the last two the day.
        pickWheels(Integer.parseInt(rocBirthdate.substring(0, 3)), Integer.parseInt(rocBirthdate.substring(3, 5)),
                Integer.parseInt(rocBirthdate.substring(5)));
        type(login, 2, "pw1234");
        login.findViewById(R.id.loginButton).performClick();
        MainMenu menu = host.waitFor(MainMenu.class, 10000);
        // Reaching the menu is not enough on its own; the shared login state must also be set.
        assertTrue(Databall.Share().memberHelper.isLogin());
        return menu;
    }

    /** The home menu of an install where 不再顯示 was chosen on the privacy page. */
    private MainMenu menu() {
        // commit() writes the flag synchronously, so the launcher screen already reads it when it
        // starts.
        host.app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("privacypage", false).commit();
        // Starts the app's launcher screen the way the home screen would.
        host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        return host.waitFor(MainMenu.class, 10000);
    }

    /** Taps the menu entry with this tag. */
    private void tap(MainMenu menu, int tag) {
        ListView grid = menu.findViewById(R.id.functionsSelectBase);
        // Entries start at tag 1001 with three per grid row, so tag 1010 is in row (1010 - 1001) /
        // 3 = 3; scrolling there makes the view exist.
        grid.setSelection((tag - 1001) / 3);
        host.run(100);
        // The int tag is boxed to an Integer, so it matches only tags that were set as Integers.
        grid.findViewWithTag(tag).performClick();
    }

    /** Picks the due date in Pregnant_Add's date dialog. */
    private void pickDue(Pregnant_Add add, LocalDate due) {
        add.findViewById(R.id.dueImageButton).performClick();
        host.run(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so the month is lowered by one.
        picker.updateDate(due.getYear(), due.getMonthValue() - 1, due.getDayOfMonth());
        // Only the positive button hands the date to the screen's listener.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
    }

    /** Picks the date with the birthday wheels of the button row at this position. */
    private void pickBirthday(Activity screen, int row, LocalDate date) {
        row(screen, row).findViewById(R.id.inputButton).performClick();
        host.run(100);
        pickWheels(date.getYear() - 1911, date.getMonthValue(), date.getDayOfMonth());
    }

    /**
     * Sets each wheel to one less than the ROC year, month and day, which is the offset these
     * wheels take.
     */
    private void pickWheels(int rocYear, int month, int day) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.yearPicker)).setValue(rocYear - 1);
        ((NumberPicker) picker.findViewById(R.id.monthPicker)).setValue(month - 1);
        ((NumberPicker) picker.findViewById(R.id.dayPicker)).setValue(day - 1);
        // The OK button sends the wheel values back to the screen that opened the dialog.
        picker.findViewById(R.id.okIB).performClick();
        host.run(100);
    }

    /** Types into the text row at this position of the screen's input list. */
    private void type(Activity screen, int row, String text) {
        ((EditText) row(screen, row).findViewById(R.id.inputEditText)).setText(text);
    }

    /** The row view at this position of the screen's list, scrolled into view. */
    private View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.base);
        // ListView keeps only the visible rows as children, so the row is scrolled in and the
        // looper is idled 50 ms to lay it out first.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Child indexes count from the first visible row, hence the offset; a row still off screen
        // gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Runs the host until the screen's list has this many rows. */
    private void awaitRows(Activity screen, int count) {
        ListView list = screen.findViewById(R.id.base);
        // Waits for up to 100 runs of 100 ms; a missing adapter counts as not loaded yet.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() != count); i++) {
            host.run(100);
        }
        assertNotNull(list.getAdapter());
        assertEquals(count, list.getAdapter().getCount());
        // One more run lets the new rows lay out before the caller reads them.
        host.run(100);
    }

    private String rowText(Activity screen, int position, int id) {
        return ((TextView) row(screen, position).findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private JSONArray pregnants(String id) {
        return server.members().find(id).pregnants;
    }

    private JSONArray babies(String id) {
        return server.members().find(id).babies;
    }

    /** ROC "yyyMMdd". */
    private static String roc(LocalDate date) {
        // The ROC year is the Gregorian year minus 1911, padded to three digits.
        return String.format("%03d%02d%02d", date.getYear() - 1911, date.getMonthValue(), date.getDayOfMonth());
    }

    /**
     * The host (Robolectric) has no PDF renderer: these stand in for android.graphics.pdf.PdfRenderer and
     * its Page, reading the page count and the page size of the file and drawing nothing.
     */
    @Implements(PdfRenderer.class)
    public static class HostPdfRenderer {
        /**
         * The real renderer is handed to each page, so the page can find this shadow's sizes.
         */
        @RealObject
        private PdfRenderer real;
        private int pageCount;
        private int width;
        private int height;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // ISO-8859-1 maps each byte to one character, so the regexes can run over binary PDF
            // content.
            String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
            // The first MediaBox with origin 0 0 gives the size used for every page.
            Matcher box = Pattern.compile("/MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(pdf);
            // Input that is not a PDF throws IOException, as the platform's renderer does.
            if (!pdf.startsWith("%PDF-") || !box.find()) {
                throw new IOException("not a PDF");
            }
            width = Integer.parseInt(box.group(1));
            height = Integer.parseInt(box.group(2));
            // The negative lookahead skips /Type /Pages, the page tree node, so only page objects
            // are counted.
            for (Matcher page = Pattern.compile("/Type /Page(?!s)").matcher(pdf); page.find(); ) {
                pageCount++;
            }
        }

        @Implementation
        protected int getPageCount() {
            return pageCount;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Builds the Page through its (PdfRenderer, int) constructor, which Robolectric sends
            // on to HostPdfPage.__constructor__.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ReflectionHelpers.ClassParameter.from(PdfRenderer.class, real), ReflectionHelpers.ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class HostPdfPage {
        private HostPdfRenderer document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // Shadow.extract returns this renderer's HostPdfRenderer, whose width and height the
            // page reports.
            this.document = Shadow.extract(renderer);
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return document.width;
        }

        @Implementation
        protected int getHeight() {
            return document.height;
        }

        /**
         * Draws nothing, so the destination bitmap keeps whatever it held.
         */
        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
