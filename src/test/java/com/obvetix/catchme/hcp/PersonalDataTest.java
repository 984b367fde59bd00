/*
 * Opens the personal data screen of a patient the HCP added and drives it against the local test
 * server. It checks the derived age and BMI, switches to imperial units, enters a diagnosis and a
 * cropped gallery photo, and saves. The saved values are checked in the device table and on the
 * server, and read back after a sync. Last, the e-mail address is changed, first to an invalid one
 * and then to a valid one. Native graphics mode makes the bitmaps really encoded and decoded,
 * which the PNG file, the square check and the byte comparison rely on.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.my_af_data.AfDataCommonDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.UploadImageWSManager;
import com.theartofdev.edmodo.cropper.CropImage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;

/**
 * Personal data of the active patient: age, BMI, imperial units, a cropped gallery photo; saved, sent, read back;
 * then a new e-mail address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalDataTest {
    /**
     * The patient's address, which keys the device record and the image service lookups.
     */
    static final String ANN = "ann@example.com";

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        Fixtures.stopServer();
    }

    /**
     * Reads one text view of the screen as a plain string.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks a 300x200 picture in the gallery through the photo's "Choose from Gallery" and runs the crop screen. */
    private static void pickPhoto(MainActivity activity, View screen) throws Exception {
        // The picture is written to the app's cache dir so that the gallery result can carry it as
        // a file Uri.
        File picture = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.photo).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the photo dialog's list is the gallery choice.
        items.performItemClick(null, 1, 1);
        ShadowActivity host = shadowOf(activity);
        ShadowActivity.IntentForResult gallery = host.getNextStartedActivityForResult();
        // The gallery is reached through a chooser intent, and the faked result hands back the
        // picture's Uri.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        host.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Launch.settle();
        // Handling the gallery result starts the crop screen for a result. The crop screen is
        // built from that intent, and its result code and intent are fed back as the screen would
        // return them.
        ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
        ShadowActivity cropScreen = shadowOf(Robolectric.buildActivity(CropImage.CropImageActivity.class, crop.intent).create().get());
        host.receiveResult(crop.intent, cropScreen.getResultCode(), cropScreen.getResultIntent());
        Launch.settle();
    }

    @Test
    public void editsInFeetAndPoundsWithACroppedPhotoAndReadsThemBack() throws Exception {
        MainActivity activity = Fixtures.loggedInHcp(false);
        Fixtures.addPatientByHcp(activity, "Ann", "Lee", ANN);
        Fixtures.openFromHub(activity, "Personal data");
        View screen = Fixtures.screen(activity);
        assertEquals("Lee " + ANN, text(screen, R.id.lastName) + " " + text(screen, R.id.edTxtEmailId));
        assertEquals("05-03-1980", text(screen, R.id.dateOfBirth));
        // Age is computed from today's date, so the expected value stays right on any day the test
        // runs.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1980, 3, 5), LocalDate.now()).getYears()), text(screen, R.id.age));
        assertEquals(22.86, Double.parseDouble(text(screen, R.id.bmi)), 0.01);

        screen.findViewById(R.id.imperial).performClick();
        // In imperial units the height reads 5 ft 8.90 in, which is 68.9 in or about 175 cm.
        assertEquals("5.0 ft 8.90", text(screen, R.id.heightFeet) + " " + text(screen, R.id.heightFeetUnit) + " " + text(screen, R.id.heightInches));
        Fixtures.type(screen, R.id.weight, "160");
        // 160 lb is about 72.57 kg, and 72.57 divided by 1.75 squared gives about 23.70.
        assertEquals(23.70, Double.parseDouble(text(screen, R.id.bmi)), 0.01);
        Fixtures.type(screen, R.id.mainDiagnosis, "Paroxysmal AF");
        assertNotNull("no photo yet: a placeholder shows", ((ImageView) screen.findViewById(R.id.photo)).getDrawable());
        assertNotNull(((ImageView) screen.findViewById(R.id.plusImage)).getDrawable());
        pickPhoto(activity, screen);
        Fixtures.click(screen, R.id.savePersonalData);

        Patient saved = PersonalDataBaseManager.getInstance(activity).getPersonalData(ANN);
        // Weight is stored in kilograms even though lbs were typed: 160 × 0.4536 is about 72.58,
        // within the delta.
        assertEquals(72.58, saved.weight, 0.01);
        Bitmap photo = BitmapFactory.decodeByteArray(saved.patientImage, 0, saved.patientImage.length);
        // The 300x200 picture comes back square, so the crop step ran.
        assertEquals("cropped to a square", photo.getWidth(), photo.getHeight());
        JSONObject image = new JSONObject(Fixtures.call(r -> UploadImageWSManager.getImage(activity, r, ANN)))
                .getJSONArray("Details").getJSONObject(0);
        // The server's PHOTO field is Base64 of the same bytes stored on the device.
        assertArrayEquals(saved.patientImage, Base64.decode(image.getString("PHOTO"), Base64.DEFAULT));

        screen = Fixtures.reopenAfterSync(activity, "Ann", "Personal data");
        assertEquals("Paroxysmal AF", text(screen, R.id.mainDiagnosis));
        // The unit choice survives the sync, and the weight reads back as 160 in that unit.
        assertEquals("lbs", text(screen, R.id.weightUnit));
        assertEquals(160, Double.parseDouble(text(screen, R.id.weight)), 0.01);
        // The sync leaves the stored photo bytes unchanged.
        assertArrayEquals(saved.patientImage, PersonalDataBaseManager.getInstance(activity).getPersonalData(ANN).patientImage);

        // A new address: an invalid one is refused, a valid one is sent and kept.
        Fixtures.type(screen, R.id.edTxtEmailId, "greta.lindqvist@example");
        Fixtures.click(screen, R.id.savePersonalData);
        // An address whose domain has no dot is refused with the invalid-address dialog.
        assertEquals(activity.getString(R.string.invalidEmailAddress), Fixtures.dialogText());
        Fixtures.clickDialog(activity.getString(R.string.ok));
        String greta = "greta.berg@example.net";
        Fixtures.type(screen, R.id.edTxtEmailId, greta);
        Fixtures.click(screen, R.id.savePersonalData);
        // The valid address becomes the active patient, and the local record is now found under
        // it.
        assertEquals(greta, new AfDataCommonDbManager(activity).getActivePatient());
        assertEquals("Lee", PersonalDataBaseManager.getInstance(activity).getPersonalData(greta).lastName);
        JSONObject moved = new JSONObject(Fixtures.call(r -> UploadImageWSManager.getImage(activity, r, greta)))
                .getJSONArray("Details").getJSONObject(0);
        // The server's image record now carries the new address as its USER_NAME.
        assertEquals(greta, moved.getString("USER_NAME"));
    }
}
