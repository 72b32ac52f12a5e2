/*
 * Drives the member features through the real screens against the stub member service reached by
 * server.members(): login, forgotten password, account creation and editing, the member centre's
 * messages, password change, logout and the check of the stored member at launch. Each screen test
 * reaches its screens as a user does, through the helpers at the end, which find rows of a
 * screen's input ListView by tag, type text, turn NumberPicker wheels and tap dialog buttons.
 * Results are read from the screens, the stub's member records, the Databall singleton and the
 * UserItems saved through SetupItem. Two further tests exercise the input adapter and the ROC date
 * pickers directly, without a member flow.
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Library.Common.InputHelper;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.SetupItem;
import com.dradetor.hospital.register.CSHSD.Library.data.UserItem;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.inputer.InputAdapter;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.inputer.InputFieldElement;
import com.dradetor.hospital.register.CSHSD.member.Account;
import com.dradetor.hospital.register.CSHSD.member.Login;
import com.dradetor.hospital.register.CSHSD.member.PushNewsList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.data.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import stubserver.MemberService;

public class MemberTest extends AppTest {

    /**
     * Both fields are cleared, so a member logged in by another test does not carry into this one;
     * relaunch and the rejected auto-login test clear them again mid-test for the same reason.
     */
    @Before
    public void noMemberInMemory() {
        // Databall outlives a test in this JVM; a fresh install starts without it.
        Databall.Share().memberHelper = null;
        Databall.Share().setupItem = null;
    }

    @Test
    public void loginFromTheMenuStoresTheUserAndTheMenuShowsTheName() {
        // The stub keeps the birthdate as a seven-digit ROC string: "0740315" is year 074, month
        // 03, day 15, the date that pickBirthday enters below as 74, 3, 15.
        server.members().add("A123456789", "0740315", "pw1234", "王小明", "0912345678", "ming@example.com");
        Login login = openLogin(menu());

        // The ID is typed in lower case, yet the assertions below expect the upper-case form that
        // the stub holds.
        type(login, 0, "a123456789");
        pickBirthday(login, 1, 74, 3, 15);
        type(login, 2, "pw1234");
        login.findViewById(R.id.loginButton).performClick();

        MainMenu menu = host.waitFor(MainMenu.class, 20000);
        assertEquals("王小明", ((TextView) menu.findViewById(R.id.userName)).getText().toString());
        assertTrue(Databall.Share().memberHelper.isLogin());
        // The login is checked in three places: the in-memory memberHelper, the first UserItem
        // saved through SetupItem, and the UserInfo reloaded by CommonFunction, which carries the
        // ROC birth year 74.
        UserItem stored = new SetupItem().load().getUserItems().get(0);
        assertEquals("A123456789", stored.getIdNumber());
        assertEquals("pw1234", stored.getPwd());
        assertTrue(stored.isLogin());
        UserInfo user = new CommonFunction("test", host.app).reloadUserInfo();
        assertEquals("A123456789", user.getUserID());
        assertEquals(74, user.getBirthday_Year());
        assertEquals("pw1234", user.getPassword());
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() {
        server.members().add("B223456789", "0800101", "right1", "陳美麗", "0922333444", "");
        Login login = openLogin(menu());

        type(login, 0, "B223456789");
        // Only the ID is filled, so the first refusal names the missing birth date; the dialog is
        // closed with its own button text.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("出生日期是必填項目，請不要空白", awaitDialog());
        clickDialogButton("好的，我瞭解了");

        pickBirthday(login, 1, 80, 1, 1);
        type(login, 2, "wrong1");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("密碼錯誤，請重新輸入", awaitDialog());
        clickDialogButton("確定");
        // After a wrong password the member stays logged out; returning shows an empty name on the
        // menu, and reopening the login checks that the screen can still be reached.
        assertFalse(Databall.Share().memberHelper.isLogin());

        login.findViewById(R.id.retBtn).performClick();
        MainMenu menu = host.waitFor(MainMenu.class, 10000);
        assertEquals("", ((TextView) menu.findViewById(R.id.userName)).getText().toString());
        openLogin(menu);
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        server.members().add("C123456780", "0691231", "secret9", "林大華", "0933123456", "");
        Login login = openLogin(menu());

        type(login, 0, "C123456780");
        pickBirthday(login, 1, 69, 12, 31);
        login.findViewById(R.id.forgetPwdButton).performClick();
        // The stub answers with a masked mobile number and records the text message it would send;
        // last() reads the newest one.
        assertEquals("密碼已以簡訊傳送至您的行動電話 0933***456", awaitDialog());
        MemberService.TextMessage sms = last(server.members().textMessages());
        assertEquals("0933123456", sms.mobile);
        assertEquals("您的會員密碼為 secret9", sms.text);
        clickDialogButton("好的，我瞭解了");

        // A birth date one day off no longer matches the stored member, so the stub reports that
        // no member was found.
        pickBirthday(login, 1, 69, 12, 30);
        login.findViewById(R.id.forgetPwdButton).performClick();
        assertEquals("查無此會員資料，請確認身分證字號與出生日期", awaitDialog());
    }

    @Test
    public void createAnAccountFromTheLoginThenLogIn() {
        Login login = openLogin(menu());
        // The ID and birthday typed on the login carry over to the account form: only rows 0, 3, 4
        // and 7 are filled there, yet the stub stores the ID and the birthdate "0880720" (ROC 88,
        // July 20).
        type(login, 0, "D123456781");
        pickBirthday(login, 1, 88, 7, 20);
        login.findViewById(R.id.createMemberButton).performClick();
        Account account = host.waitFor(Account.class, 10000);

        type(account, 0, "張新人");
        type(account, 3, "0955666777");
        type(account, 4, "new@example.com");
        // Row 7 is the password confirmation and the password row is never typed; each
        // confirmation that passes in these tests is the ID's last four digits (6781, 6782, 6789),
        // and the created password equals it.
        type(account, 7, "6781");
        account.findViewById(R.id.createAccountButton).performClick();
        assertEquals("會員註冊成功，請重新登入", awaitDialog());
        MemberService.Member member = server.members().find("D123456781");
        assertEquals("張新人", member.name);
        assertEquals("0880720", member.birthdate);
        assertEquals("6781", member.password);
        assertEquals("0955666777", member.mobile);
        clickDialogButton("好的");

        // After 好的 the login screen returns and only the password row is filled before logging in.
        login = host.waitFor(Login.class, 10000);
        type(login, 2, "6781");
        login.findViewById(R.id.loginButton).performClick();
        MainMenu menu = host.waitFor(MainMenu.class, 20000);
        assertEquals("張新人", ((TextView) menu.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void createRefusesADifferentConfirmationAndAnIdAlreadyAMember() {
        server.members().add("E123456782", "0700505", "old123", "李先生", "0911000111", "");
        Login login = openLogin(menu());
        type(login, 0, "E123456782");
        pickBirthday(login, 1, 70, 5, 5);
        login.findViewById(R.id.createMemberButton).performClick();
        Account account = host.waitFor(Account.class, 10000);
        type(account, 0, "冒名者");
        type(account, 3, "0988777666");

        // A differing confirmation is refused first; with the right one, the ID is found to be a
        // member already, and the stub keeps the old name and password.
        type(account, 7, "9999");
        account.findViewById(R.id.createAccountButton).performClick();
        assertEquals("密碼與驗證密碼不相同", awaitDialog());
        clickDialogButton("好的，我瞭解了");

        type(account, 7, "6782");
        account.findViewById(R.id.createAccountButton).performClick();
        assertEquals("此身分證字號已是會員，請直接登入；忘記密碼請使用「忘記密碼」", awaitDialog());
        assertEquals("李先生", server.members().find("E123456782").name);
        assertEquals("old123", server.members().find("E123456782").password);
    }

    @Test
    public void clearEmptiesTheAccountForm() {
        Login login = openLogin(menu());
        type(login, 0, "F123456783");
        login.findViewById(R.id.createMemberButton).performClick();
        Account account = host.waitFor(Account.class, 10000);
        type(account, 0, "王小華");

        // run(200) lets the clear take effect before rows 0 and 1 are read; with the name gone,
        // creating fails on the first required field.
        account.findViewById(R.id.clearButton).performClick();
        host.run(200);
        assertEquals("", text(account, 0));
        assertEquals("", text(account, 1));
        account.findViewById(R.id.createAccountButton).performClick();
        assertEquals("*姓名是必填項目，請不要空白", awaitDialog());
    }

    @Test
    public void editTheAccountInTheMemberCentreAndStayLoggedIn() {
        server.members().add("G123456784", "0760808", "keep12", "周舊名", "0900111222", "");
        // Editing opens the same Account screen from the member centre, prefilled with the current
        // name.
        MainMenu menu = loginAs("G123456784", 76, 8, 8, "keep12");
        PushNewsList centre = openCentre(menu);
        centre.findViewById(R.id.updateAccountButton).performClick();
        Account account = host.waitFor(Account.class, 10000);
        assertEquals("周舊名", text(account, 0));

        type(account, 0, "周新名");
        type(account, 3, "0900333444");
        // The same button saves the changes here; the login and the stored password "keep12" must
        // survive the edit, while the stored name follows the new one.
        account.findViewById(R.id.createAccountButton).performClick();
        assertEquals("會員資料修改成功", awaitDialog());
        MemberService.Member member = server.members().find("G123456784");
        assertEquals("周新名", member.name);
        assertEquals("0900333444", member.mobile);
        assertTrue(Databall.Share().memberHelper.isLogin());
        assertEquals("keep12", Databall.Share().memberHelper.getLoginUserItem().getPwd());
        UserItem stored = new SetupItem().load().getUserItems().get(0);
        assertEquals("周新名", stored.getName());
        assertEquals("keep12", stored.getPwd());
        assertTrue(stored.isLogin());
    }

    @Test
    public void theStoredMemberIsVerifiedAtLaunch() throws Exception {
        server.members().add("M123456789", "0780808", "auto12", "何先生", "0933444555", "");
        loginAs("M123456789", 78, 8, 8, "auto12");
        // The message is added after logging in; after relaunch the name shows without a login
        // screen, and the centre lists this single message.
        server.members().addMessage("M123456789", "疫苗注射通知");

        MainMenu menu = relaunch();
        assertEquals("何先生", ((TextView) menu.findViewById(R.id.userName)).getText().toString());
        PushNewsList centre = openCentre(menu);
        ListView list = centre.findViewById(R.id.base);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("疫苗注射通知", ((TextView) list.getChildAt(0).findViewById(R.id.memoTextView)).getText().toString());
    }

    @Test
    public void theMemberCentreListsTheMessagesAndChangesThePassword() throws Exception {
        server.members().add("H123456785", "0650202", "first1", "吳太太", "0977000888", "");
        server.members().addMessage("H123456785", "您的報告已可查詢");
        server.members().addMessage("H123456785", "明日門診請提早報到");
        // Two messages give two list rows, with row 1 holding the second one added, so the list
        // keeps the order in which the stub received them.
        PushNewsList centre = openCentre(loginAs("H123456785", 65, 2, 2, "first1"));

        assertEquals("吳太太", ((TextView) centre.findViewById(R.id.memberNameTextView)).getText().toString());
        ListView list = centre.findViewById(R.id.base);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("明日門診請提早報到", ((TextView) list.getChildAt(1).findViewById(R.id.memoTextView)).getText().toString());
        assertEquals(2, server.members().find("H123456785").pushnewsNo);

        // The change first asks for a fingerprint; a match skips the old-password dialog, so only
        // the dialog for the new and repeated password follows.
        centre.findViewById(R.id.changePwdButton).performClick();
        awaitFingerprint();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        fillDialog("second2", "second2");
        assertEquals("密碼變更成功，下次請以新密碼登入", awaitDialog());
        assertEquals("second2", server.members().find("H123456785").password);
        assertEquals("second2", new SetupItem().load().getUserItems().get(0).getPwd());
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndTwoDifferentNewOnes() {
        server.members().add("J123456786", "0710909", "mine12", "鄭先生", "0966555444", "");
        PushNewsList centre = openCentre(loginAs("J123456786", 71, 9, 9, "mine12"));

        centre.findViewById(R.id.changePwdButton).performClick();
        // A cancelled fingerprint leads to a dialog for the old password: a wrong one ends the
        // change, and a right one opens the dialog for the two new ones.
        cancelFingerprint();
        fillDialog("guess1");
        assertEquals("原密碼輸入錯誤。", awaitDialog());
        clickDialogButton("確定");

        centre.findViewById(R.id.changePwdButton).performClick();
        cancelFingerprint();
        fillDialog("mine12");
        fillDialog("new111", "new222");
        assertEquals("兩次輸入密碼不相同。", awaitDialog());
        // Neither refusal reaches the stub, which keeps "mine12".
        assertEquals("mine12", server.members().find("J123456786").password);
    }

    @Test
    public void logoutEndsTheLoginAndTheNextLoginOffersTheSavedUser() {
        server.members().add("K123456787", "0750606", "saved1", "許小姐", "0944333222", "");
        PushNewsList centre = openCentre(loginAs("K123456787", 75, 6, 6, "saved1"));

        // With the login lock left as the app set it, logout opens the login screen and marks both
        // memory and the stored user as logged out; the login then offers the saved user.
        centre.findViewById(R.id.logoutButton).performClick();
        Login login = host.waitFor(Login.class, 10000);
        assertFalse(Databall.Share().memberHelper.isLogin());
        assertFalse(new SetupItem().load().getUserItems().get(0).isLogin());

        assertEquals("請問是否以預設使用者身份登入會員?", awaitDialog());
        clickDialogButton("確定");
        // Accepting the offer asks for a fingerprint; after a match the saved ID and password
        // appear in rows 0 and 2.
        awaitFingerprint();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        host.run(200);
        assertEquals("K123456787", text(login, 0));
        assertEquals("saved1", text(login, 2));
        login.findViewById(R.id.loginButton).performClick();
        MainMenu menu = host.waitFor(MainMenu.class, 20000);
        assertEquals("許小姐", ((TextView) menu.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void logoutWithoutTheLoginLockReturnsToTheMenuWithoutTheName() {
        server.members().add("M123456780", "0780808", "leave1", "周先生", "0933111222", "");
        MainMenu menu = loginAs("M123456780", 78, 8, 8, "leave1");
        PushNewsList centre = openCentre(menu);
        // With memberLoginLock set to 0, logout returns to the very same menu instance instead of
        // the login screen, and the name is cleared.
        Databall.Share().getMemoList.memoItem.setMemberLoginLock(0);

        centre.findViewById(R.id.logoutButton).performClick();
        assertSame(menu, host.waitFor(MainMenu.class, 10000));
        assertEquals("", ((TextView) menu.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void aRejectedAutoLoginShowsTheServersTextAndGoesOn() {
        server.members().add("L123456788", "0770707", "before", "蔡先生", "0922000999", "");
        loginAs("L123456788", 77, 7, 7, "before");
        // The password changes on the stub only, so the credentials stored on the device no longer
        // match and the next launch's automatic login fails.
        server.members().find("L123456788").password = "changedElsewhere";

        // The same restart as relaunch(), but without waiting for the menu, because the refusal
        // dialog titled 登入錯誤 comes first.
        host = new AppHost();
        Databall.Share().memberHelper = null;
        Databall.Share().setupItem = null;
        host.launch();
        assertEquals("密碼錯誤，請重新輸入", awaitDialog());
        assertEquals("登入錯誤", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        clickDialogButton("好的，我瞭解了");
        MainMenu menu = host.waitFor(MainMenu.class, 20000);
        assertFalse(Databall.Share().memberHelper.isLogin());
        assertEquals("", ((TextView) menu.findViewById(R.id.userName)).getText().toString());
        Login login = openLogin(menu);

        // 取消 dismisses the dialog the login opens with, which offers the saved user in the logout
        // test; the manual attempt after it fails as well.
        clickDialogButton("取消");
        type(login, 0, "L123456788");
        pickBirthday(login, 1, 77, 7, 7);
        type(login, 2, "guess1");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("密碼錯誤，請重新輸入", awaitDialog());
        // After the failed attempts the login user item still carries the stored member's name.
        assertEquals("蔡先生", Databall.Share().memberHelper.getLoginUserItem().getName());
    }

    @Test
    public void theAccountScreenOpenedWithoutExtrasCreatesTheAccount() {
        menu();
        // Started with a bare intent, so the ID and birthday are entered on the form itself at
        // rows 1 and 2, and creation still works.
        Account account = (Account) host.start(new Intent(host.app, Account.class));
        type(account, 0, "林新會員");
        type(account, 1, "N123456789");
        pickBirthday(account, 2, 80, 4, 4);
        type(account, 3, "0911222333");
        type(account, 7, "6789");
        account.findViewById(R.id.createAccountButton).performClick();
        assertEquals("會員註冊成功，請重新登入", awaitDialog());
        assertEquals("6789", server.members().find("N123456789").password);
    }

    @Test
    public void anEmailRowTakesTextAndAReadOnlyCheckStaysAsItIs() {
        // Two rows are built directly for the adapter, with no screen: an E-MAIL text row and a
        // check row whose value is "true".
        ArrayList<InputFieldElement> rows = new ArrayList<>();
        rows.add(new InputFieldElement("E-MAIL", "", "", 0, 1, 2, 30, 3, 0));
        rows.add(new InputFieldElement("記住我的密碼", "true", "", 3, 0, 3, 10, 0, 1));
        ArrayList<String> reported = new ArrayList<>();
        InputAdapter adapter = new InputAdapter(host.app, R.layout.input_edit_cell, rows);
        // Four image resources and two callbacks; the first callback collects every value reported
        // back, so an empty list afterwards means nothing was reported.
        adapter.initCustom(new int[]{R.mipmap.join_20_01, R.mipmap.join_20_02, R.mipmap.join_20_03, R.drawable.clear},
                (position, value) -> reported.add(value), position -> { });
        ListView list = new ListView(host.app);

        // Each getView call builds its row fresh for a throwaway ListView; the e-mail row must get
        // the email text input type.
        EditText email = adapter.getView(0, null, list).findViewById(R.id.inputEditText);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
        View check = adapter.getView(1, null, list).findViewById(R.id.checkImageButton);
        // A click selects the check image, yet the row's value stays "true" and nothing is
        // reported.
        check.performClick();
        assertTrue(check.isSelected());
        assertEquals("true", rows.get(1).getValue());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void datePickersOpenOnOtherTextAndTheRocPickerWorksInTheYearsItShows() {
        MainMenu menu = menu();
        Calendar today = Calendar.getInstance(Locale.TAIWAN);
        // The ROC year is the Gregorian year minus 1911; the birthday picker opens 41 years before
        // it, at rocNow - 41.
        int rocNow = today.get(Calendar.YEAR) - 1911;
        Button field = new Button(menu);
        field.setText("請選擇出生日期");
        InputHelper.getBirthdayTW(menu, field, null);
        assertEquals(rocNow - 40 - 1, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.yearPicker)).getValue());

        // From today on: today is shown and reported.
        String[] picked = new String[1];
        // An empty starting text opens the wheels on today; okIB reports the choice as a
        // seven-digit string of zero-padded year, month and day, in the format built below.
        InputHelper.getDateTW(menu, "", 400, 0, (view, a, b, roc, c) -> picked[0] = roc);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker year = dialog.findViewById(R.id.yearPicker);
        assertEquals("民國" + rocNow + "年", year.getDisplayedValues()[year.getValue() - year.getMinValue()]);
        dialog.findViewById(R.id.okIB).performClick();
        assertEquals(String.format(Locale.ROOT, "%03d%02d%02d", rocNow, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)), picked[0]);

        // From July of the year before the last leap year to today.
        int leap = rocNow - 1;
        // Steps back from last year to the nearest Gregorian year divisible by 4, kept in ROC
        // numbering; if last year is itself divisible by 4, it stays.
        while ((leap + 1911) % 4 != 0) {
            leap--;
        }
        Calendar first = Calendar.getInstance(Locale.TAIWAN);
        // first is July 1 of the year before that leap year; the whole days from it to today are
        // passed to getDateTW, and the opening text names May 10 of the leap year.
        first.set(leap + 1911 - 1, Calendar.JULY, 1);
        InputHelper.getDateTW(menu, "民國" + leap + "年5月10日", 0, (int) ((today.getTimeInMillis() - first.getTimeInMillis()) / 86400000L), null);
        dialog = ShadowDialog.getLatestDialog();
        year = dialog.findViewById(R.id.yearPicker);
        NumberPicker month = dialog.findViewById(R.id.monthPicker), day = dialog.findViewById(R.id.dayPicker);
        // The month moves to 12月 before the year moves to the current one, so the month wheel must
        // shrink; the wheels are zero-based, so the month maximum is today's month index and the
        // day maximum is today's day minus one.
        scroll(month, "12月");
        scroll(year, "民國" + rocNow + "年");
        assertEquals(today.get(Calendar.MONTH), month.getMaxValue());
        assertEquals(today.get(Calendar.DAY_OF_MONTH) - 1, day.getMaxValue());
        scroll(year, "民國" + leap + "年");
        scroll(month, "2月");
        // February of the leap year shows 29 days, so its zero-based maximum is 28.
        assertEquals(28, day.getMaxValue());
    }

    // ---- helpers: the screens as a user reaches and fills them

    /** Logs in through the member button and the login screen; returns the menu shown after it. */
    private MainMenu loginAs(String id, int rocYear, int month, int day, String password) {
        Login login = openLogin(menu());
        type(login, 0, id);
        pickBirthday(login, 1, rocYear, month, day);
        type(login, 2, password);
        login.findViewById(R.id.loginButton).performClick();
        MainMenu menu = host.waitFor(MainMenu.class, 20000);
        // Fails the calling test at once if the login did not take.
        assertTrue(Databall.Share().memberHelper.isLogin());
        return menu;
    }

    /** Starts the app again as after the process ended: the stored member is verified at launch. */
    private MainMenu relaunch() {
        // A new AppHost with both singletons cleared leaves only stored data to bring the member
        // into the next launch.
        host = new AppHost();
        Databall.Share().memberHelper = null;
        Databall.Share().setupItem = null;
        host.launch();
        return host.waitFor(MainMenu.class, 20000);
    }

    private PushNewsList openCentre(MainMenu menu) {
        // The same memberBtn opens the member centre when logged in and the login screen
        // otherwise; compare openLogin.
        menu.findViewById(R.id.memberBtn).performClick();
        return host.waitFor(PushNewsList.class, 10000);
    }

    /** Waits for the fingerprint prompt that the host reports available. */
    private void awaitFingerprint() {
        // Polls in steps of 100 ms, at most 50 times (5 s of host time), and returns without
        // failing if no prompt appears.
        for (int i = 0; i < 50 && ShadowBiometricPrompt.getCurrentPrompt() == null; i++) {
            host.run(100);
        }
    }

    /** Cancels the fingerprint prompt. */
    private void cancelFingerprint() {
        awaitFingerprint();
        // The cancel error makes the app fall back to its password dialogs, as the change-password
        // tests show.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "取消認證");
    }

    /** Fills the text fields of the input dialog shown last and taps 確定. */
    private void fillDialog(String... values) {
        // 200 ms lets the dialog appear; values go in order to the first and second input fields,
        // so a single value fills only the first.
        host.run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.editTextDialogUserInput, R.id.editTextDialogUserInput2};
        for (int i = 0; i < values.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        clickDialogButton("確定");
    }

    private String text(Activity screen, int row) {
        // Text rows carry the tag "Position-" followed by their index.
        return ((EditText) row(screen, "Position-" + row).findViewById(R.id.inputEditText)).getText().toString();
    }

    private static <T> T last(java.util.List<T> list) {
        return list.get(list.size() - 1);
    }

    /** The home menu of an install where 不再顯示 was chosen on the privacy page. */
    private MainMenu menu() {
        // privacypage false is what choosing 不再顯示 stores, so this launch skips the privacy page.
        host.app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("privacypage", false).commit();
        host.launch();
        return host.waitFor(MainMenu.class, 20000);
    }

    private Login openLogin(MainMenu menu) {
        menu.findViewById(R.id.memberBtn).performClick();
        return host.waitFor(Login.class, 10000);
    }

    /** Types into the text row at this position of the screen's input list. */
    private void type(Activity screen, int row, String text) {
        EditText edit = row(screen, "Position-" + row).findViewById(R.id.inputEditText);
        edit.setText(text);
    }

    /** Picks 民國 year/month/day with the birthday wheels of the button row at this position. */
    private void pickBirthday(Activity screen, int row, int rocYear, int month, int day) {
        // Button rows are found by an Integer tag equal to their position, unlike text rows;
        // run(100) lets the picker dialog open.
        row(screen, row).findViewById(R.id.inputButton).performClick();
        host.run(100);
        // The wheels are zero-based: 74, 3, 15 sets values 73, 2 and 14; okIB confirms, and the
        // second run lets the row take the date.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.yearPicker)).setValue(rocYear - 1);
        ((NumberPicker) picker.findViewById(R.id.monthPicker)).setValue(month - 1);
        ((NumberPicker) picker.findViewById(R.id.dayPicker)).setValue(day - 1);
        picker.findViewById(R.id.okIB).performClick();
        host.run(100);
    }

    /** Turns the wheel to the entry showing this label, telling its listener as a user's scroll does. */
    private void scroll(NumberPicker wheel, String label) {
        int old = wheel.getValue();
        // The label's index among the displayed values is offset by the wheel's minimum; setValue
        // does not call the change listener, so it is called by hand with the old and new values,
        // since the other wheels adjust only through it.
        wheel.setValue(wheel.getMinValue() + Arrays.asList(wheel.getDisplayedValues()).indexOf(label));
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, wheel.getValue());
    }

    private View row(Activity screen, Object tag) {
        ListView list = screen.findViewById(R.id.base);
        // "Position-" is nine characters, so "Position-3" gives position 3, and an Integer tag is
        // its own position; setSelection scrolls the row into view so the ListView builds it
        // before findViewWithTag, and the run lets layout happen.
        int position = tag instanceof Integer ? (Integer) tag : Integer.parseInt(((String) tag).substring(9));
        list.setSelection(position);
        host.run(100);
        return list.findViewWithTag(tag);
    }
}
