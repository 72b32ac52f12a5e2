/*
 * Robolectric tests of the information screens opened from the main menu: the prenatal-class page
 * and class list, the doctor team, About, news, the map and the info page. Expected values are
 * read from the same data the stub server serves: memo.json in its data directory, or the text of
 * its responses through serverText. One test overrides a single route with server.route to serve
 * an image that cannot be decoded.
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Function.About;
import com.dradetor.hospital.register.CSHSD.Function.Classroom;
import com.dradetor.hospital.register.CSHSD.Function.FMWeb;
import com.dradetor.hospital.register.CSHSD.Function.Map;
import com.dradetor.hospital.register.CSHSD.Function.NewsDetail;
import com.dradetor.hospital.register.CSHSD.Function.NewsList;
import com.dradetor.hospital.register.CSHSD.Function.Team;
import com.dradetor.hospital.register.CSHSD.Function.info;
import com.dradetor.hospital.register.CSHSD.Library.ApplicationShare;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

public class InformationScreensTest extends MenuSteps {

    @Test
    public void prenatalClassesOpenTheMemosPageInTheApp() throws Exception {
        MainMenu menu = openMenu();
        FMWeb page = (FMWeb) tapMenu(menu, 1006, 500);

        WebView web = page.findViewById(R.id.base);
        String url = memo().getString("prenatalCalss");
        assertEquals(server.baseUrl() + "/" + url.substring("https://".length()), shadowOf(web).getLastLoadedUrl());
        // Confirms the stub actually serves a class page at that path, so the load above is not of
        // an empty page.
        assertTrue(serverText(url.substring("https://".length())).contains("<h1>孕婦教室課程表</h1>"));
    }

    @Test
    public void prenatalClassesOfAnOutsidePageOpenOutsideAndTheClassListShowsEachWeeksClass() throws Exception {
        MainMenu menu = openMenu();
        ((ApplicationShare) host.app).getMemo.getMemoItem().setOutSiteWeb(true);
        tapMenu(menu, 1006, 0);
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(memo().getString("prenatalCalss")), view.getData());

        // The service's classroom list, asked for while the entry is the last tapped, opens the list.
        sendToService(1009);
        Classroom classroom = host.waitFor(Classroom.class, 5000);
        // The server's text is split on "##\n" into entries and each entry on ";" into fields. The
        // memo is expected from field 1 of the second-to-last piece; content and speaker come from
        // fields 1 and 2 of entry 0.
        String[] entries = serverText("clinic-api.example/common/aboutClassroom?clinicID=0024&method=show").split("##\n");
        String[] second = entries[1].split(";");
        assertEquals(entries[entries.length - 2].split(";")[1], text(classroom, R.id.tv_memo));
        assertEquals(entries[0].split(";")[1], text(classroom, R.id.tv_content));
        assertEquals(entries[0].split(";")[2], text(classroom, R.id.tv_speaker));

        // Tapping the button tagged "1002" switches the list to the second entry.
        classroom.findViewById(R.id.functionArea).findViewWithTag("1002").performClick();
        assertEquals(second[1], text(classroom, R.id.tv_content));
        assertEquals(second[2], text(classroom, R.id.tv_speaker));

        // A plain message of the service (here its answer to another screen) leaves the list showing.
        sendToService(1003);
        // Waits, then checks that the same Classroom instance is still current and still shows the
        // second entry.
        host.run(500);
        assertSame(classroom, host.current());
        assertEquals(second[1], text(classroom, R.id.tv_content));
    }

    @Test
    public void teamShowsTheDepartmentsDoctorsFetchingAMissingPhotoOnceAndTheirDetails() throws Exception {
        MainMenu menu = openMenu();
        tapMenu(menu, 1013, 300);
        List<JSONObject> doctors = new ArrayList<>();
        JSONArray teamlist = memo().getJSONArray("teamlist");
        for (int i = 0; i < teamlist.length(); i++) {
            // Keeps only the memo's "teamlist" doctors whose deptName matches, in memo order,
            // which is the order the rows are expected in.
            if (teamlist.getJSONObject(i).getString("deptName").equals("家醫科")) {
                doctors.add(teamlist.getJSONObject(i));
            }
        }
        // Photo path from the first doctor's pictureID; its fetch count is noted before the screen
        // opens.
        String photo = "/team/csh/" + doctors.get(0).getString("pictureID") + ".jpg";
        int fetchesBefore = server.imageFetchCount(photo);

        Team team = (Team) pickDepartment(menu, "家醫科", 2000);
        ListView list = team.findViewById(R.id.base);
        assertEquals(doctors.size(), list.getAdapter().getCount());
        for (int row = 0; row < doctors.size(); row++) {
            View cell = list.getChildAt(row);
            assertEquals(doctors.get(row).getString("title"), text(cell, R.id.title));
            assertEquals(doctors.get(row).getString("name"), text(cell, R.id.name));
        }
        assertEquals(1, server.imageFetchCount(photo) - fetchesBefore);
        // Cutting "/team/csh" off the path leaves "/<pictureID>.jpg", so the photo must be cached
        // at doctorV2/<pictureID>.jpg under the files directory.
        assertTrue(new File(host.app.getFilesDir(), "doctorV2" + photo.substring("/team/csh".length())).exists());

        list.getChildAt(0).findViewById(R.id.detailIB).performClick();
        host.run(200);
        JSONObject first = doctors.get(0);
        // The four memo fields are joined and rendered through Html.fromHtml to plain text, which
        // is how the dialog message reads once its markup is gone.
        assertEquals(Html.fromHtml(first.getString("information") + first.getString("speciality")
                + first.getString("experience") + first.getString("educational")).toString(), dialogMessage());
        clickDialogButton("確定");

        team.findViewById(R.id.ret).performClick();
        host.run(300);
        assertSame(menu, host.current());
        // Reopening the same department must leave the fetch count at exactly 1, since the photo
        // is now read from the cache.
        pickDepartment(menu, "家醫科", 1500);
        assertEquals(1, server.imageFetchCount(photo) - fetchesBefore);
    }

    @Test
    public void aTeamPhotoThatIsNoPictureIsNotKeptAndIsFetchedAgain() {
        AtomicInteger fetches = new AtomicInteger();
        // The route answers 200 with an image/jpeg type but bytes that are no picture, and counts
        // each request.
        server.route("storage.example", "/team/csh/5981.jpg", request -> {
            fetches.incrementAndGet();
            return new StubServer.Reply(200, "image/jpeg", "not a picture".getBytes(StandardCharsets.UTF_8));
        });
        MainMenu menu = openMenu();
        tapMenu(menu, 1013, 300);
        Team team = (Team) pickDepartment(menu, "放射科", 2000);
        // Bytes that do not decode as an image are not written to the cache.
        assertFalse(new File(host.app.getFilesDir(), "doctorV2/5981.jpg").exists());
        team.findViewById(R.id.ret).performClick();
        host.run(300);
        pickDepartment(menu, "放射科", 0);
        // Polls up to 50 times, 100 ms apart, until a second fetch arrives; a second fetch shows
        // nothing was kept from the first.
        for (int i = 0; i < 50 && fetches.get() < 2; i++) {
            host.run(100);
        }
        assertEquals(2, fetches.get());
    }

    @Test
    public void aboutShowsThePicturesOfTheChosenPage() {
        MainMenu menu = openMenu();
        Locale.setDefault(new Locale("fa", "IR")); // a phone in Persian, whose digits are not ASCII
        // About opens with 6 rows, even under a locale whose digits are not ASCII.
        About about = (About) tapMenu(menu, 1014, 500);
        ListView list = about.findViewById(R.id.base);
        assertEquals(6, list.getAdapter().getCount());

        // Choosing page 02 replaces the rows with four maps whose "pic" values are the mipmap ids
        // in page order, and marks that page's button selected.
        about.findViewById(R.id.about02).performClick();
        host.run(200);
        int[] pictures = {R.mipmap.about0201, R.mipmap.about0202, R.mipmap.about0203, R.mipmap.about0204};
        assertEquals(pictures.length, list.getAdapter().getCount());
        for (int i = 0; i < pictures.length; i++) {
            assertEquals(pictures[i], ((HashMap<?, ?>) list.getAdapter().getItem(i)).get("pic"));
        }
        assertTrue(about.findViewById(R.id.about02).isSelected());
    }

    @Test
    public void newsListsTheServedTitlesAndTheDetailShowsItsTextOrElseItsIntroduction() throws Exception {
        MainMenu menu = openMenu();
        NewsList news = (NewsList) tapMenu(menu, 1015, 1500);
        JSONArray served = new JSONObject(serverText("hospital-news.example/appapi/getNewsList.php?version=1.0"))
                .getJSONArray("news_list");
        ListView list = news.findViewById(R.id.base);
        assertEquals(served.length(), list.getAdapter().getCount());
        // Ends up as the last row whose description is empty.
        int withoutText = -1;
        for (int row = 0; row < served.length(); row++) {
            assertEquals(served.getJSONObject(row).getString("title"), text(list.getChildAt(row), R.id.newString));
            assertEquals(served.getJSONObject(row).getString("publish"), text(list.getChildAt(row), R.id.dateSTring));
            if (served.getJSONObject(row).getString("description").isEmpty()) {
                withoutText = row;
            }
        }

        list.performItemClick(list.getChildAt(0), 0, 0);
        NewsDetail detail = host.waitFor(NewsDetail.class, 3000);
        // The detail loads the description wrapped in html and body tags through
        // loadDataWithBaseURL; the shadow records the data passed.
        assertEquals("<html><body>" + served.getJSONObject(0).getString("description") + "</body></html>",
                shadowOf((WebView) detail.findViewById(R.id.base)).getLastLoadDataWithBaseURL().data);

        detail.findViewById(R.id.ret).performClick();
        // The list is looked up again from whichever NewsList is current after the return, rather
        // than reused from the first instance.
        news = host.waitFor(NewsList.class, 3000);
        list = news.findViewById(R.id.base);
        host.run(300);
        list.performItemClick(list.getChildAt(withoutText), withoutText, withoutText);
        detail = host.waitFor(NewsDetail.class, 3000);
        assertEquals("<html><body>" + served.getJSONObject(withoutText).getString("introduction") + "</body></html>",
                shadowOf((WebView) detail.findViewById(R.id.base)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void mapMarksTheHospitalAndCentresOnIt() {
        MainMenu menu = openMenu();
        Map map = (Map) tapMenu(menu, 1016, 500);
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] shown = new GoogleMap[1];
        // The callback stores the map in a one-element array because a lambda can only assign to
        // an effectively final local through a container.
        fragment.getMapAsync(googleMap -> shown[0] = googleMap);
        host.run(100);

        // A single marker; the camera target equals the marker's position within 1e-9 degrees.
        assertEquals(1, shown[0].getMarkers().size());
        MarkerOptions marker = shown[0].getMarkers().get(0);
        assertEquals("範例診所", marker.getTitle());
        assertEquals("000範例市範例區範例路1號", marker.getSnippet());
        assertEquals(25.036675, marker.getPosition().latitude, 1e-9);
        assertEquals(121.549982, marker.getPosition().longitude, 1e-9);
        assertEquals(25.036675, shown[0].getCameraTarget().latitude, 1e-9);
        assertEquals(121.549982, shown[0].getCameraTarget().longitude, 1e-9);
        assertEquals(15f, shown[0].getCameraZoom(), 0f);
    }

    @Test
    public void infoShowsTheVersionAndOpensTheLink() {
        MainMenu menu = openMenu();
        info page = (info) tapMenu(menu, 1018, 500);
        assertEquals("Ver:3.6", text(page, R.id.tv_version));

        page.findViewById(R.id.infoBtm).performClick();
        Intent link = nextStartedActivity();
        assertNotNull(link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://www.facebook.com/examplemobile"), link.getData());
    }

    /**
     * Reads memo.json from the stub server's data directory as UTF-8, the same file the server
     * serves as the memo.
     */
    private JSONObject memo() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(server.dataDir().resolve("memo.json")), StandardCharsets.UTF_8));
    }

    /**
     * Overloaded for a whole screen; throws ClassCastException if the view is not a TextView.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}
