/*
 * Sends patient account requests (add, check, login, change profile, fetch detail, forgotten
 * password) to one fixed patientManager endpoint and reports each reply through a callback. Each
 * public static method builds one task from a nested class and executes it. The task's
 * doInBackground builds a JSON object holding a type string, a timestamp in seconds under key, and
 * a data object of PatientItem fields. It passes that object through Des3Util.encrypt, posts it
 * with NetworkHelper and decrypts the reply. The reply is parsed by getIsValid or inline into task
 * fields, and onPostExecute hands those fields to the matching PatientHelperCallback method. Tasks
 * share no state; each holds its own item, callback and results.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import com.dradetor.hospital.register.CSHSD.Library.ApplicationShare;
import com.dradetor.mobile.register.common.libary.data.PatientItem;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientHelper {
    /**
     * Current time in whole seconds since the epoch, sent as the key field; integer division drops
     * the milliseconds, so 12345 ms gives 12.
     */
    private static long getTimestamp() {
        return (new Date()).getTime() / 1000;
    }

    /**
     * Sent as the type field inside the data object, and only by patient_add requests.
     */
    private static int getType() {
        return 3;
    }

    /// -1 error
    /// 1001 loginWarnning
    /// other
    private static int getIsValid(String data) {
        // Parses the decrypted reply as an object whose data value is parsed again as a second
        // JSON document holding isValid and an optional action. For example, a data document of
        // {"isValid":0,"action":1001} returns 1001, and {"isValid":0} returns 0. A JSONException
        // before isValid is read leaves -1. One thrown afterwards, such as a non-numeric action,
        // keeps the isValid already read.
        int isValid = -1;
        try {
            JSONObject allPacket = new JSONObject(data);
            JSONObject detail = new JSONObject(allPacket.getString("data"));
            isValid = detail.getInt("isValid");
            if (detail.has("action") && detail.getInt("action") == 1001) {
                isValid = 1001;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isValid;
    }

    /**
     * Base callback whose methods are all empty, so a caller overrides only the method for the
     * request it starts; every task takes this class, not the interface.
     */
    public abstract static class PatientHelperCallback implements Callback {

        @Override
        public void addPatientDidFinish(boolean isSuccessful, int isValid) {

        }

        @Override
        public void checkPatientDidFinish(boolean isSuccessful, int isValid) {

        }

        @Override
        public void changeProfileDidFinish(boolean isSuccessful, int isValid) {

        }

        @Override
        public void loginDidFinish(boolean isSuccessful, int isValid) {

        }

        @Override
        public void getPatientDetailDidFinish(boolean isSuccessful, int isValid, String email, String phone) {

        }

        @Override
        public void forgetPasswordDidFinish(boolean isSuccessful, int isValid, String email) {

        }
    }

    /**
     * One completion method per request type. isSuccessful says whether the post and reply
     * decryption ran without throwing, and isValid is the server's parsed status or -1.
     */
    private interface Callback {
        void addPatientDidFinish(boolean isSuccessful, int isValid);

        void checkPatientDidFinish(boolean isSuccessful, int isValid);

        void changeProfileDidFinish(boolean isSuccessful, int isValid);

        void loginDidFinish(boolean isSuccessful, int isValid);

        void getPatientDetailDidFinish(boolean isSuccessful, int isValid, String email, String phone);

        void forgetPasswordDidFinish(boolean isSuccessful, int isValid, String email);
    }

    /**
     * Task for patient_forgetPassword. It sends only userID and birthday and reads isValid and
     * desc from the reply; desc reaches the callback as forgetPasswordDidFinish's email argument.
     */
    private static class ForgetPassword extends AsyncTask<Void, Void, Void> {

        private final PatientItem patientItem;

        /**
         * These defaults (false, -1, empty) are what the callback receives when doInBackground
         * throws before assigning them.
         */
        private boolean isSuccessful = false;
        private int isValid = -1;
        private String desc = "";

        private final PatientHelperCallback callback;

        private ForgetPassword(PatientItem patientItem,
                               PatientHelperCallback callback) {
            this.patientItem = patientItem;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject send = new JSONObject();
                send.put("type", "patient_forgetPassword");
                send.put("key", getTimestamp());

                JSONObject data = new JSONObject();
                data.put("userID", patientItem.getUserID());
                data.put("birthday", patientItem.getBirthday());

                send.put("data", data);

                String backFromServerString = NetworkHelper.postJsonString("http://203.0.113.10:8080/CSH/patientManager", Des3Util.encrypt(send.toString()));

                String backFromServerStringDecode = Des3Util.decrypt(backFromServerString);

                // Locals collect the parsed values so the fields are set in one place after
                // parsing. A JSONException leaves them at -1 and empty, and a failure on desc
                // keeps the isValid already read.
                int isValid = -1;
                String desc = "";
                try {
                    JSONObject allPacket = new JSONObject(backFromServerStringDecode);
                    String dataPacket = allPacket.getString("data");

                    JSONObject detail = new JSONObject(dataPacket);


                    isValid = detail.getInt("isValid");
                    desc = detail.getString("desc");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                this.isValid = isValid;
                this.desc = desc;
                // Set even when the inner parse failed, so true means only that the post and
                // decryption did not throw; isValid then stays -1.
                isSuccessful = true;
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null callback is allowed, and the result is then dropped.
            if (callback != null) {
                callback.forgetPasswordDidFinish(isSuccessful, isValid, desc);
            }
        }
    }

    /**
     * Task for patient_getPatientDetail. It sends userID, birthday and password and reads isValid,
     * email and phone from the reply's data document.
     */
    private static class GetPatientDetail extends AsyncTask<Void, Void, Void> {
        private final PatientItem patientItem;

        private boolean isSuccessful = false;
        private int isValid = -1;
        private String email = "";
        private String phone = "";

        private final PatientHelperCallback callback;

        private GetPatientDetail(PatientItem patientItem,
                                 PatientHelperCallback callback) {
            this.patientItem = patientItem;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject send = new JSONObject();
                send.put("type", "patient_getPatientDetail");
                send.put("key", getTimestamp());

                JSONObject data = new JSONObject();
                data.put("userID", patientItem.getUserID());
                data.put("birthday", patientItem.getBirthday());
                data.put("password", patientItem.getPassword());

                send.put("data", data);

                String backFromServerString = NetworkHelper.postJsonString("http://203.0.113.10:8080/CSH/patientManager", Des3Util.encrypt(send.toString()));

                String backFromServerStringDecode = Des3Util.decrypt(backFromServerString);

                // Read in the order isValid, email, phone. If a later key is missing or mistyped,
                // the earlier values are kept and the rest stay empty.
                int isValid = -1;
                String email = "";
                String phone = "";
                try {
                    JSONObject allPacket = new JSONObject(backFromServerStringDecode);
                    String dataPacket = allPacket.getString("data");

                    JSONObject detail = new JSONObject(dataPacket);


                    isValid = detail.getInt("isValid");
                    email = detail.getString("email");
                    phone = detail.getString("phone");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                this.isValid = isValid;
                this.email = email;
                this.phone = phone;
                // True whenever the post and decryption returned, even if the inner parse fell
                // back to defaults.
                isSuccessful = true;
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.getPatientDetailDidFinish(isSuccessful, isValid, email, phone);
            }
        }
    }

    /**
     * Task for patient_login. It sends userID, birthday and password and leaves reply parsing to
     * getIsValid, so an action of 1001 replaces the reported isValid.
     */
    private static class Login extends AsyncTask<Void, Void, Void> {
        private final PatientItem patientItem;
        private boolean isSuccessful = false;
        private int isValid = -1;

        private final PatientHelperCallback callback;

        private Login(PatientItem patientItem,
                      PatientHelperCallback callback) {
            this.patientItem = patientItem;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject send = new JSONObject();
                send.put("type", "patient_login");
                send.put("key", getTimestamp());

                JSONObject data = new JSONObject();
                data.put("userID", patientItem.getUserID());
                data.put("birthday", patientItem.getBirthday());
                data.put("password", patientItem.getPassword());

                send.put("data", data);

                String backFromServerString = NetworkHelper.postJsonString("http://203.0.113.10:8080/CSH/patientManager", Des3Util.encrypt(send.toString()));

                String backFromServerStringDecode = Des3Util.decrypt(backFromServerString);

                this.isValid = PatientHelper.getIsValid(backFromServerStringDecode);
                // Reached whenever the post and decryption return, even if getIsValid fell back to
                // -1.
                isSuccessful = true;
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.loginDidFinish(isSuccessful, isValid);
            }
        }
    }

    /**
     * Task for patient_add. Besides the credentials, it sends email, phone,
     * ApplicationShare.getToken() and getType() in the data object.
     */
    private static class AddPatient extends AsyncTask<Void, Void, Void> {
        private final PatientItem patientItem;
        private boolean isSuccessful = false;
        private int isValid = -1;

        private final PatientHelperCallback callback;

        private AddPatient(PatientItem patientItem,
                           PatientHelperCallback callback) {
            this.patientItem = patientItem;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject send = new JSONObject();
                send.put("type", "patient_add");
                send.put("key", getTimestamp());

                JSONObject data = new JSONObject();
                data.put("userID", patientItem.getUserID());
                data.put("birthday", patientItem.getBirthday());
                data.put("password", patientItem.getPassword());
                data.put("email", patientItem.getEmail());
                data.put("phone", patientItem.getPhone());
                data.put("token", ApplicationShare.getToken());
                data.put("type", getType());

                send.put("data", data);

                String backFromServerString = NetworkHelper.postJsonString("http://203.0.113.10:8080/CSH/patientManager", Des3Util.encrypt(send.toString()));

                String backFromServerStringDecode = Des3Util.decrypt(backFromServerString);

                this.isValid = PatientHelper.getIsValid(backFromServerStringDecode);
                isSuccessful = true;
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.addPatientDidFinish(isSuccessful, isValid);
            }
        }
    }

    /**
     * Task for patient_checkPatient. Like ForgetPassword it sends only userID and birthday, but
     * its reply goes through getIsValid.
     */
    private static class CheckPatient extends AsyncTask<Void, Void, Void> {
        private final PatientItem patientItem;
        private boolean isSuccessful = false;
        private int isValid = -1;

        private final PatientHelperCallback callback;

        private CheckPatient(PatientItem patientItem,
                             PatientHelperCallback callback) {
            this.patientItem = patientItem;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject send = new JSONObject();
                send.put("type", "patient_checkPatient");
                send.put("key", getTimestamp());

                JSONObject data = new JSONObject();
                data.put("userID", patientItem.getUserID());
                data.put("birthday", patientItem.getBirthday());

                send.put("data", data);

                String backFromServerString = NetworkHelper.postJsonString("http://203.0.113.10:8080/CSH/patientManager", Des3Util.encrypt(send.toString()));

                String backFromServerStringDecode = Des3Util.decrypt(backFromServerString);

                this.isValid = PatientHelper.getIsValid(backFromServerStringDecode);
                isSuccessful = true;
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.checkPatientDidFinish(isSuccessful, isValid);
            }
        }
    }

    /**
     * Task for patient_changeProfile. The current password from patientItem is sent with
     * newPassword, newEmail and newPhone, which are stored at construction and sent as given.
     */
    private static class ChangeProfile extends AsyncTask<Void, Void, Void> {
        private final PatientItem patientItem;
        private final String newPassword;
        private final String newEmail;
        private final String newPhone;

        private boolean isSuccessful = false;
        private int isValid = -1;

        private final PatientHelperCallback callback;

        private ChangeProfile(PatientItem patientItem,
                              String newPassword,
                              String newEmail,
                              String newPhone,
                              PatientHelperCallback callback) {
            this.patientItem = patientItem;
            this.callback = callback;
            this.newPassword = newPassword;
            this.newEmail = newEmail;
            this.newPhone = newPhone;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject send = new JSONObject();
                send.put("type", "patient_changeProfile");
                send.put("key", getTimestamp());

                JSONObject data = new JSONObject();
                data.put("userID", patientItem.getUserID());
                data.put("birthday", patientItem.getBirthday());
                data.put("password", patientItem.getPassword());

                data.put("newPassword", newPassword);
                data.put("newEmail", newEmail);
                data.put("newPhone", newPhone);

                send.put("data", data);

                String backFromServerString = NetworkHelper.postJsonString("http://203.0.113.10:8080/CSH/patientManager", Des3Util.encrypt(send.toString()));

                String backFromServerStringDecode = Des3Util.decrypt(backFromServerString);

                this.isValid = PatientHelper.getIsValid(backFromServerStringDecode);
                isSuccessful = true;
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.changeProfileDidFinish(isSuccessful, isValid);
            }
        }
    }

    /**
     * Each entry point creates a fresh task per call and executes it, returning before any reply
     * arrives. Results come back only through callback, which may be null.
     */
    public static void addPatient(final PatientItem patientItem, final PatientHelperCallback callback) {
        new AddPatient(patientItem, callback).execute();
    }

    public static void checkPatient(final PatientItem patientItem, final PatientHelperCallback callback) {
        new CheckPatient(patientItem, callback).execute();
    }

    public static void changeProfile(final PatientItem patientItem, final String newPassword, final String newEmail, final String newPhone, final PatientHelperCallback callback) {
        new ChangeProfile(patientItem, newPassword, newEmail, newPhone, callback).execute();
    }

    public static void login(final PatientItem patientItem, final PatientHelperCallback callback) {
        new Login(patientItem, callback).execute();
    }

    public static void getPatientDetail(final PatientItem patientItem, final PatientHelperCallback callback) {
        new GetPatientDetail(patientItem, callback).execute();
    }

    public static void forgetPassword(final PatientItem patientItem, final PatientHelperCallback callback) {
        new ForgetPassword(patientItem, callback).execute();
    }
}
