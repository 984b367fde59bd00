// Stand-in for the app's SOAP web-service server (not available here): a local, in-memory server for all 50 operations.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Takes SOAP 1.1 posts to http://localhost:PORT/SERVICE?wsdl whose body element is the operation holding one "data"
 * element with JSON text, and answers OPERATIONResponse/return with JSON text (QueryStatus, QueryMsg, ...). Accounts,
 * links between patients and HCPs, and patient data live in memory; keys that would be mailed are printed instead.
 */
public class StandInServer {

    public static final int DEFAULT_PORT = 8089;

    /**
     * The service paths that Webservice.json points at. Operations are told apart by name, whatever the path.
     */
    static final List<String> SERVICES = Arrays.asList("UserAccount", "MyFurtherInformation", "PatientSetting",
            "PersonalData", "MyHealthCondition", "MyAFEpisodes", "MyMedicationPlan", "MySymptomScore",
            "MyStrokeRiskScore", "Consultation", "DownloadPatientData", "ManagePatient", "RequestManagement",
            "AllCategoryData", "MyHealthToday", "UploadImage", "AFTreatmentManager", "DeleteUserAccount");

    /**
     * Patient-data sections as the downloads name them: name, key that names the patient in answers, keys that
     * identify a row of a list ("" for a one-row section), upload array that holds the rows, server time stamp key,
     * key that wraps the rows in an object with APPROVAL_STATUS, upload keys renamed (others go camelCase to
     * UPPER_SNAKE), answer keys that are null until sent.
     */
    static final String[][] SECTIONS = {
            {"Stamm_Data", "USER_NAME", "", "", "TIMESTAMP", "", "", ""},
            {"Further_Information", "USER_NAME", "", "", "TIMESTAMP", "", "", ""},
            {"Health_Conditions", "USER_NAME", "", "", "TIMESTAMP", "", "", ""},
            {"Health_Today", "USER_NAME", "", "", "HEALTH_TIMESTAMP", "",
                    "scanQuality=SCAN_QUALITY_CAT atrialFibrillation=ATRIAL_FIBRALATION"
                            + " noLvefSystolicComment=NO_LVEF_COMMENT_CAT diastolic_dys_cat=DIASTOLIC_DYSFUNCTION_CAT"
                            + " heart_rythm_cat=HEART_RHYTHM_CAT heart_rythm_other=HEART_RHYTHM_OTHER"
                            + " branch_block=BRANCH_BLOCK_CAT diastolicBloodPressure=DIAST_BLOOD_PRESSURE"
                            + " systolicBloodPressure=SYST_BLOOD_PRESSURE serumCreatinineUnit=CREATININE_UNIT",
                    "DATE_OF_ECHO SCAN_QUALITY_CAT ATRIAL_FIBRALATION LVEF LVEF_CAT NO_LVEF_COMMENT_CAT"
                            + " DIASTOLIC_DYSFUNCTION_CAT EA_RATIO IVRT MITRAL_DEC_TIME EE_RATIO EE_RATIO_CAT"
                            + " LA_DILATATION_CAT LA_WIDTH LA_AREA LA_VOLUME AORTIC_STENOSIS AORTIC_STENOSIS_CAT"
                            + " AORTIC_REGURGITATION AORTIC_REGURGITATION_CAT MITRAL_STENOSIS MITRAL_STENOSIS_CAT"
                            + " MITRAL_REGURGITATION MITRAL_REGURGITATION_CAT TRICUSPID_STENOSIS TRICUSPID_STENOSIS_CAT"
                            + " TRICUSPID_REGURGITATION TRICUSPID_REGURGITATION_CAT PULMONARY_STENOSIS"
                            + " PULMONARY_STENOSIS_CAT PULMONARY_REGURGITATION PULMONARY_REGURGITATION_CAT PV_TOGGLE"
                            + " PV_AORTIC_CAT PV_MITRAL_CAT PV_TRICUSPID_CAT PV_PULMONARY_CAT FLUID_OVERLOAD"
                            + " MAJOR_FINDINGS DATE_OF_ECG HEART_RATE_ECG QRS HEART_RHYTHM_CAT HEART_RHYTHM_OTHER"
                            + " BRANCH_BLOCK_CAT LVH ECG_QT_INTERVAL ECG_PR_INTERVAL DIAST_BLOOD_PRESSURE"
                            + " SYST_BLOOD_PRESSURE PULSE SERUM_CREATININE CREATININE_UNIT GFR COMMENTS"},
            {"AF_Episodes", "", "EPISODE_DATE", "episodesInfo", "TIMESTAMP", "", "", ""},
            {"Consultations", "PATIENT_USER_NAME", "HCP_USER_NAME CONSULTATION_DATE", "consultationInfo", "TIMESTAMP",
                    "", "HcpEmailAddress=HCP_USER_NAME", ""},
            {"Medications", "PATIENT_NAME", "MEDICATION_ID MEDICATION_TYPE", "MedicationList", "TIMESTAMP", "List",
                    "OwnerHCPEmail=HCP_NAME", ""},
            {"mEHRA_Score", "PATIENT_NAME", "SCORE_DATE", "scoreInfo", "TIMESTAMP", "List", "scoreHtmlId=SCORE_ID", ""},
            {"Stroke_Risk", "PATIENT_NAME", "SCORE_DATE", "scoreInfo", "TIMESTAMP", "List", "scoreHtmlId=SCORE_ID", ""},
            {"AFTreatmentSummary", "", "TIMESTAMP HCP_NAME", "", "TIMESTAMP", "",
                    "hcpEmailAddress=HCP_NAME dose=MEDICATION_DOSE frequency=MEDICATION_WHEN since=MEDICATION_SINCE"
                            + " MedicationList=MedicationList", ""},
    };

    /**
     * Operations that store or read one section: operation, section, kind (set; get = Details of rows; nested =
     * Details of {USER_NAME, section: [row]}), answer keys renamed in Details.
     */
    static final String[][] SECTION_OPERATIONS = {
            {"SetStammData", "Stamm_Data", "set", ""},
            {"GetStammData", "Stamm_Data", "get", ""},
            {"SetPatientFurtherInfo", "Further_Information", "set", ""},
            {"GetPatientFurtherInfo", "Further_Information", "nested", ""},
            {"SetPatientHealthCondition", "Health_Conditions", "set", ""},
            {"GetPatientHealthCondition", "Health_Conditions", "nested", ""},
            {"SetPatientHealthTodayDetails", "Health_Today", "set", ""},
            {"GetPatientHealthTodayDetails", "Health_Today", "get", ""},
            {"SetPatientEpisode", "AF_Episodes", "set", ""},
            {"GetPatientEpisode", "AF_Episodes", "get",
                    "MOBILITY=COL_MOBILITY SELF_CARE=COL_SELF_CARE PAIN=COL_PAIN HEALTH_SCALE=COL_HEALTH_SCALE"},
            {"SetPatientHCPConsultation", "Consultations", "set", ""},
            {"SetAllPatientHCPConsultation", "Consultations", "set", ""},
            {"GetPatientHCPConsultation", "Consultations", "get", ""},
            {"SetPatientMedicationPlan", "Medications", "set", ""},
            {"GetPatientMedicationPlan", "Medications", "get", ""},
            {"SetPatientSymptomScore", "mEHRA_Score", "set", ""},
            {"GetPatientSymptomScore", "mEHRA_Score", "get", ""},
            {"SetPatientStrokeRiskScore", "Stroke_Risk", "set", ""},
            {"GetPatientStrokeRiskScore", "Stroke_Risk", "get", ""},
            {"SetAFTreatment", "AFTreatmentSummary", "set", ""},
    };

    /**
     * Upload keys that say who sends or for whom, not what is stored.
     */
    static final Set<String> ROUTING = new HashSet<>(Arrays.asList("emailAddress", "patientEmailAddress",
            "hcpEmailAddress", "HcpEmailAddress", "OwnerHCPEmail", "HCP_EMAIL_ID", "fromPatient"));

    static final String[] SECURITY_QUESTIONS = {"What was the name of your first pet?", "In which city were you born?",
            "What is your mother's maiden name?", "What was the name of your first school?",
            "What was the make of your first car?"};

    static final int APPROVED = 1, PENDING = 2;

    static final class Section {
        final String name, patientKey, split, stamp, wrapper;
        final List<String> ids, nullKeys;
        final Map<String, String> renames;

        Section(String[] c) {
            name = c[0];
            patientKey = c[1];
            ids = words(c[2]);
            split = c[3];
            stamp = c[4];
            wrapper = c[5];
            renames = pairs(c[6]);
            nullKeys = words(c[7]);
        }

        String rowId(JSONObject row) {
            StringBuilder id = new StringBuilder();
            for (String key : ids) id.append(row.optString(key)).append(' ');
            return id.toString();
        }
    }

    static final class Link {
        int level;
        boolean accepted;

        Link(int level, boolean accepted) {
            this.level = level;
            this.accepted = accepted;
        }
    }

    static final class Account {
        String email, type, owner, password, activationKey, resetKey, transferKey;
        String questionId = "", answer = "", research = "0", autoSync = "0", photo;
        boolean active, deleted;
        /** HCP email to the link this patient has with that HCP. */
        final Map<String, Link> links = new LinkedHashMap<>();
        final Map<String, LinkedHashMap<String, JSONObject>> sections = new HashMap<>();
        final Map<String, Integer> approval = new HashMap<>();

        Account(String email, String type, String owner) {
            this.email = email;
            this.type = type;
            this.owner = owner;
        }
    }

    static final Map<String, Section> SECTION_BY_NAME = new LinkedHashMap<>();

    static {
        for (String[] c : SECTIONS) SECTION_BY_NAME.put(c[0], new Section(c));
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static Map<String, String> medicationNames;
    private static final Object serverLock = new Object();
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("listening on http://localhost:" + port);
    }

    /**
     * Starts with empty data on 127.0.0.1 and returns the port (0 picks a free one).
     */
    public static int start(int port) throws IOException {
        synchronized (serverLock) {
            stop();
            synchronized (StandInServer.class) {
                accounts.clear();
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StandInServer::handle);
            server.start();
            return server.getAddress().getPort();
        }
    }

    public static void stop() {
        synchronized (serverLock) {
            if (server != null) {
                server.stop(0);
                server = null;
            }
        }
    }

    // ---------------------------------------------------------------- SOAP over HTTP

    static void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            String service = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (!"POST".equals(exchange.getRequestMethod()) || !SERVICES.contains(service)) {
                code = 404;
                body = fault("No SOAP service at " + exchange.getRequestURI());
            } else {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Document document = factory.newDocumentBuilder().parse(exchange.getRequestBody());
                Element operation = firstElement(document.getElementsByTagNameNS("*", "Body").item(0));
                Element data = firstElement(operation);
                String answer = operation == null ? null
                        : answer(operation.getLocalName(), data == null ? "" : data.getTextContent());
                if (answer == null) {
                    code = 500;
                    body = fault("Unknown operation " + (operation == null ? "" : operation.getLocalName()));
                } else {
                    body = envelope(operation.getNamespaceURI(), operation.getLocalName(), answer);
                }
            }
        } catch (Exception e) {
            code = 500;
            body = fault(String.valueOf(e));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Element firstElement(Node parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) return (Element) n;
        return null;
    }

    static String envelope(String namespace, String operation, String json) {
        String tag = namespace == null ? operation + "Response" : "ns1:" + operation + "Response";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + (namespace == null ? "" : " xmlns:ns1=\"" + xml(namespace) + "\"") + "><SOAP-ENV:Body>"
                + "<" + tag + "><return>" + xml(json) + "</return></" + tag + ">"
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                + "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + xml(message)
                + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- operations

    /**
     * The JSON answer, or null for an operation this server does not have. Data that is not JSON gets status 700.
     */
    static synchronized String answer(String operation, String text) {
        try {
            Object parsed = new JSONTokener(text).nextValue();
            JSONObject answer = dispatch(operation, parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject(), parsed);
            return answer == null ? null : answer.toString();
        } catch (JSONException | RuntimeException e) {
            return status(700, "Exception: " + e.getMessage()).toString();
        }
    }

    static JSONObject dispatch(String operation, JSONObject d, Object parsed) throws JSONException {
        for (String[] o : SECTION_OPERATIONS) {
            if (!o[0].equals(operation)) continue;
            Section section = SECTION_BY_NAME.get(o[1]);
            return "set".equals(o[2]) ? set(section, d, parsed) : get(section, d, o[2].equals("nested"), pairs(o[3]));
        }
        String email = d.optString("emailAddress");
        Account a = account(email);
        switch (operation) {
            // ----- accounts, activation and passwords
            case "CheckUserExistence":
                return a != null ? status(200, "User exists") : status(404, "User not found");
            case "RegisterUserAccount":
                if (a != null) return a.active ? status(600, "User already exists") : status(604, "User exists but is not activated");
                if (!email.contains("@")) return status(400, "Invalid email address");
                a = new Account(email, d.optString("userTypeId"), first(d.optString("ownerId"), email));
                a.password = d.optString("Password");
                a.activationKey = key();
                accounts.put(email, a);
                mail(email, "activation key", a.activationKey);
                return status(200, "User registered, activation key sent");
            case "AccountActivationStatus":
                if (a == null) return status(404, "User not found");
                return a.active ? status(600, "Account is active") : status(604, "Account is not active");
            case "SendActivationKeyEmail":
                if (a == null) return status(404, "User not found");
                if (a.active) return status(600, "Account is already active");
                if (a.activationKey == null) a.activationKey = key();
                mail(email, "activation key", a.activationKey);
                return status(200, "Activation key sent");
            case "GetAllSecurityQuestions": {
                JSONArray details = new JSONArray();
                for (int i = 0; i < SECURITY_QUESTIONS.length; i++)
                    details.put(new JSONObject().put("ID", String.valueOf(i + 1)).put("QUESTION", SECURITY_QUESTIONS[i]));
                return status(200, "Questions found").put("Details", details);
            }
            case "VerifyActivationCodeAndSaveSecurityQuestion": {
                int activation = a == null ? 404 : a.active ? 600 : d.optString("activationKey").equals(a.activationKey) ? 200 : 400;
                int question = activation == 200 ? 200 : a != null && !a.answer.isEmpty() ? 302 : 400;
                if (activation == 200) {
                    a.active = true;
                    a.activationKey = null;
                    a.questionId = d.optString("questionId");
                    a.answer = d.optString("answer");
                }
                return new JSONObject()
                        .put("ActivationStatus", activation).put("ActivationStatusMsg", activation == 200 ? "Account activated"
                                : activation == 404 ? "User not found" : activation == 600 ? "Account is already active" : "Invalid activation key")
                        .put("securityQueStatus", question).put("securityQueStatusMsg", question == 200 ? "Security answer saved"
                                : question == 302 ? "Security answer already saved" : "Security answer not saved");
            }
            case "VerifyLoginDetails": {
                if (a == null) return status(404, "User not found");
                if (a.password == null || !a.password.equals(d.optString("Password"))) return status(400, "Invalid credentials");
                if (!a.active) return status(604, "Account is not active");
                String question = a.questionId.matches("[1-9][0-9]*") && Integer.parseInt(a.questionId) <= SECURITY_QUESTIONS.length
                        ? SECURITY_QUESTIONS[Integer.parseInt(a.questionId) - 1] : "";
                return status(200, "Login successful").put("QuestionId", a.questionId).put("QuestionText", question);
            }
            case "ChangePassword":
                if (a == null) return status(404, "User not found");
                if (!d.optString("oldPassword").equals(a.password)) return status(400, "Old password is wrong");
                if (!d.optString("questionId").equals(a.questionId) || !d.optString("answer").equals(a.answer))
                    return status(400, "Security answer is wrong");
                a.password = d.optString("newPassword");
                return status(200, "Password changed");
            case "SendResetPasswordKey":
                if (a == null) return status(404, "User not found");
                a.resetKey = key();
                mail(email, "password reset key", a.resetKey);
                return status(200, "Reset key sent");
            case "ResetMyPassword":
                if (a == null) return status(404, "User not found");
                if (!d.optString("validationKey").equals(a.resetKey)) return status(400, "Invalid reset key");
                a.password = d.optString("newPassword");
                a.resetKey = null;
                return status(200, "Password reset");
            case "RegisterPatientFromHCP": {
                String hcp = d.optString("HCP_EMAIL_ID");
                if (a != null) return status(600, "User already exists");
                String id = email;
                for (int n = accounts.size() + 1; id.isEmpty() || accounts.containsKey(id); n++) id = "patient" + n;
                Account patient = new Account(id, "1", hcp);
                patient.links.put(hcp, new Link(1, true));
                accounts.put(id, patient);
                save(patient, SECTION_BY_NAME.get("Stamm_Data"), d, hcp);
                return status(200, "Patient registered").put("USER_NAME", id);
            }
            case "ValidateTransferAccountKey": {
                Account p = account(d.optString("PatientId"));
                if (p == null || p.transferKey == null) return status(404, "No account transfer for this user");
                if (!d.optString("ValidationKey").equals(p.transferKey)) return status(400, "Invalid transfer key");
                p.password = d.optString("Password");
                p.owner = p.email;
                p.active = true;
                p.transferKey = null;
                p.research = d.optString("flagStatus", "0");
                return status(200, "Account transferred");
            }
            // ----- settings and account deletion
            case "SetAutoDataSyncing":
            case "SetResearchDataApproval":
                if (a == null) return status(404, "User not found");
                if (operation.equals("SetAutoDataSyncing")) a.autoSync = d.optString("flagStatus");
                else a.research = d.optString("flagStatus");
                return status(200, "Setting saved");
            case "DeleteUserAccount": {
                Account raw = accounts.get(email);
                if (raw == null) return status(404, "User not found");
                if (raw.deleted) return status(607, "Account already deleted");
                for (Account p : live())
                    if (p.owner.equals(email) && !p.email.equals(email) && p.links.containsKey(email)) return status(305, "Account has dependent patients");
                raw.deleted = true;
                raw.sections.clear();
                raw.links.clear();
                for (Account p : live()) p.links.remove(email);
                return status(200, "Account deleted");
            }
            // ----- invitations, access levels and referrals
            case "GetListOfAllInvites": {
                JSONArray list = new JSONArray();
                for (Account p : live()) {
                    Link l = p.links.get(d.optString("HCPId"));
                    if (l != null && !l.accepted) list.put(invite(p, l.level));
                }
                return status(200, list.length() + " invitations").put("List", list);
            }
            case "InviteHCP": {
                Account p = account(d.optString("PatientId"));
                if (p == null) return status(404, "User not found");
                if (account(d.optString("HCPId")) == null) return status(404, "HCP not found");
                Link l = p.links.get(d.optString("HCPId"));
                if (l != null && l.accepted) return status(600, "HCP is already connected");
                p.links.put(d.optString("HCPId"), new Link(d.optInt("AccessType", 1), false));
                return status(200, "Invitation sent");
            }
            case "DeletePatientAccessFromHCP": {
                Account p = account(d.optString("PatientId"));
                if (p == null || p.links.remove(d.optString("HCPId")) == null) return status(404, "No such connection");
                return status(200, "Connection removed");
            }
            case "ListOfHCPforPatient": {
                Account p = account(d.optString("PatientId"));
                if (p == null || p.links.isEmpty()) return status(404, "No HCP found");
                return status(200, "HCPs found").put("List", hcpList(p));
            }
            case "AcceptInviteHCP": {
                Account p = account(d.optString("PatientId"));
                Link l = p == null ? null : p.links.get(d.optString("HCPId"));
                if (l == null || l.accepted) return status(404, "No pending invitation");
                l.accepted = true;
                return status(200, "Invitation accepted");
            }
            case "ChangeAccessType": {
                Account p = account(d.optString("PatientId"));
                Link l = p == null ? null : p.links.get(d.optString("HCPId"));
                if (l == null) return status(400, "HCP is not connected");
                if (!l.accepted) return status(300, "Invitation is not accepted yet");
                l.level = d.optInt("AccessType", l.level);
                return status(200, "Access type changed");
            }
            case "HCPtoHCPReferInvitation": {
                Account p = account(d.optString("PatientId"));
                if (p == null) return status(404, "User not found");
                String refer = d.optString("ReferHCP");
                if (access(p, d.optString("SenderHCP")) < 0) return status(400, "HCP is not connected");
                if (account(refer) == null) return status(404, "HCP not found");
                if (p.links.containsKey(refer)) return status(600, "HCP is already connected or invited");
                p.links.put(refer, new Link(2, false));
                return status(200, "Invitation sent");
            }
            // ----- ownership
            case "TranferOwnershipToPatient": {
                Account p = account(d.optString("PatientId"));
                if (p == null) return status(404, "User not found");
                if (!p.owner.equals(d.optString("HCPId")) || p.owner.equals(p.email)) return status(400, "Not the owner of this patient");
                p.transferKey = key();
                mail(p.email, "account transfer key", p.transferKey);
                return status(200, "Transfer key sent");
            }
            case "ChangeEmailForDependentPatient": {
                Account p = account(d.optString("OldEmail"));
                String newEmail = d.optString("NewEmail");
                if (p == null) return status(404, "User not found");
                if (!p.owner.equals(d.optString("HCPId"))) return status(400, "Not the owner of this patient");
                if (account(newEmail) != null) return status(600, "User already exists");
                accounts.remove(p.email);
                p.email = newEmail;
                accounts.put(newEmail, p);
                return status(200, "Email address changed");
            }
            // ----- patient data across sections
            case "SetImage":
                if (a == null) return status(404, "User not found");
                a.photo = d.optString("photo");
                return status(200, "Image saved");
            case "GetImage":
                if (a == null) return status(404, "User not found");
                return status(200, "Image found").put("Details", new JSONArray().put(new JSONObject()
                        .put("USER_NAME", a.email).put("PHOTO", a.photo == null ? JSONObject.NULL : a.photo)));
            case "DeletePatientMedicationPlan": {
                Map<String, JSONObject> rows = a == null ? null : a.sections.get("Medications");
                String id = d.optString("medicationId") + " " + d.optString("medicationType") + " ";
                if (rows == null || rows.remove(id) == null) return status(404, "Medication not found");
                return status(200, "Medication deleted");
            }
            case "SetSinglePatientData": {
                Account p = account(d.optString("patientEmailAddress"));
                if (p == null) return status(404, "User not found");
                String writer = first(d.optString("hcpEmailAddress"), p.email);
                for (Section s : SECTION_BY_NAME.values())
                    if (d.has(s.name)) save(p, s, d.get(s.name), writer(d.get(s.name), writer));
                return status(200, "Data saved");
            }
            case "DownloadSinglePatientData": {
                if (a == null) return status(404, "User not found");
                String hcp = d.optString("HCPId");
                int access = hcp.isEmpty() || hcp.equals(a.owner) ? 1 : access(a, hcp);
                if (access < 0) return status(400, "HCP is not connected");
                return status(200, "Data found").put("category", category(a, access)).put("appSetting", new JSONObject()
                        .put("RESEARCH_DATA_APPROVE", a.research).put("SYNC_DATA_AUTO", a.autoSync));
            }
            case "DownloadAllPatientData": {
                String hcp = d.optString("HCPId");
                if (account(hcp) == null) return status(404, "User not found");
                JSONArray patients = new JSONArray(), invites = new JSONArray(), readOnly = new JSONArray();
                for (Account p : live()) {
                    Link l = p.links.get(hcp);
                    if (l == null) continue;
                    if (l.accepted) patients.put(new JSONObject().put("patient_id", p.email).put("category", category(p, l.level)));
                    else (l.level == 1 ? invites : readOnly).put(invite(p, l.level));
                }
                return status(200, patients.length() + " patients").put("HCP_Patient_List", patients)
                        .put("Invite_List", invites).put("Read_Only_Patient_List", readOnly);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- patient data

    /**
     * An upload may be one object or (consultations) an array of objects, each naming its patient.
     */
    static JSONObject set(Section s, JSONObject d, Object parsed) throws JSONException {
        List<JSONObject> parts = new ArrayList<>();
        if (parsed instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) parsed).length(); i++) parts.add(((JSONArray) parsed).getJSONObject(i));
        } else {
            parts.add(d);
        }
        for (JSONObject part : parts) {
            Account p = account(first(part.optString("emailAddress"), part.optString("patientEmailAddress")));
            if (p == null) return status(404, "User not found");
            save(p, s, part, writer(part, p.email));
        }
        return status(200, "Data saved");
    }

    static JSONObject get(Section s, JSONObject d, boolean nested, Map<String, String> renames) throws JSONException {
        Account p = account(d.optString("emailAddress"));
        Map<String, JSONObject> rows = p == null ? null : p.sections.get(s.name);
        if (rows == null || rows.isEmpty()) return status(404, "No data found");
        JSONArray details = new JSONArray();
        for (JSONObject row : rows.values()) {
            JSONObject out = answerRow(p, s, row, 1);
            for (Map.Entry<String, String> r : renames.entrySet())
                if (out.has(r.getKey())) out.put(r.getValue(), out.remove(r.getKey()));
            details.put(nested ? new JSONObject().put("USER_NAME", p.email).put(s.name, new JSONArray().put(out)) : out);
        }
        return status(200, "Data found").put("Details", details);
    }

    /**
     * Stores the upload's rows under the answer keys: a one-row section takes the new values over the old ones, a list
     * replaces the rows with the same identity. The section is approved when its patient or the patient's owner sent it.
     */
    static void save(Account p, Section s, Object upload, String writer) throws JSONException {
        LinkedHashMap<String, JSONObject> stored = p.sections.get(s.name);
        if (stored == null) p.sections.put(s.name, stored = new LinkedHashMap<>());
        for (JSONObject raw : rows(upload, s.split)) {
            JSONObject row = convert(raw, s.renames);
            String id = s.rowId(row);
            JSONObject merged = s.ids.isEmpty() && stored.containsKey(id) ? stored.get(id) : new JSONObject();
            merged.put(s.stamp, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                merged.put(key, row.get(key));
            }
            stored.put(id, merged);
        }
        p.approval.put(s.name, writer.equals(p.email) || writer.equals(p.owner) ? APPROVED : PENDING);
    }

    /**
     * The entries of the split array, each with the plain fields around it, or the upload itself.
     */
    static List<JSONObject> rows(Object upload, String split) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        if (upload instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) upload).length(); i++) rows.addAll(rows(((JSONArray) upload).get(i), split));
            return rows;
        }
        JSONObject o = (JSONObject) upload;
        JSONArray list = split.isEmpty() ? null : o.optJSONArray(split);
        if (list == null) return Collections.singletonList(o);
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = new JSONObject();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!(o.get(key) instanceof JSONArray || o.get(key) instanceof JSONObject)) row.put(key, o.get(key));
            }
            JSONObject item = list.getJSONObject(i);
            for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                String key = keys.next();
                row.put(key, item.get(key));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Upload keys to answer keys. Objects and a score's jsonData are kept as their text, other arrays of objects are
     * converted too.
     */
    static JSONObject convert(JSONObject in, Map<String, String> renames) throws JSONException {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String name = renames.containsKey(key) ? renames.get(key) : ROUTING.contains(key) ? null
                    : key.replaceAll("([a-z])([A-Z0-9])", "$1_$2").replaceAll("([0-9])([a-zA-Z])", "$1_$2").toUpperCase(Locale.ROOT);
            if (name == null) continue;
            Object value = in.get(key);
            if (key.equals("jsonData")) {
                value = value.toString();
            } else if (value instanceof JSONArray) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    Object item = ((JSONArray) value).get(i);
                    array.put(item instanceof JSONObject ? convert((JSONObject) item, renames) : item);
                }
                value = array;
            } else if (value instanceof JSONObject) {
                value = value.toString();
            } else if (name.equals("SCORE_ID")) {
                value = String.valueOf(value).replaceAll("\\D", "");
            }
            out.put(name, value);
        }
        if (out.has("MEDICATION_ID") && !out.has("MEDICATION_NAME"))
            out.put("MEDICATION_NAME", medicationName(out.getString("MEDICATION_ID")));
        return out;
    }

    /**
     * A stored row as answers carry it, with its patient, approval status, owner and the reader's access level.
     */
    static JSONObject answerRow(Account p, Section s, JSONObject row, int access) throws JSONException {
        JSONObject out = new JSONObject(row.toString());
        if (!s.patientKey.isEmpty()) out.put(s.patientKey, p.email);
        if (s.ids.isEmpty()) out.put("APPROVAL_STATUS", approval(p, s));
        for (String key : s.nullKeys) if (!out.has(key)) out.put(key, JSONObject.NULL);
        if (s.name.equals("Stamm_Data")) out.put("OWNER_NAME", p.owner).put("ACCESS_TYPE", access);
        return out;
    }

    /**
     * Every section as downloads carry it: a one-row section as [row] or {} when never sent, a list as [rows], a
     * wrapped list as {List, APPROVAL_STATUS}; HCP_LIST names the patient's HCPs.
     */
    static JSONObject category(Account p, int access) throws JSONException {
        JSONObject category = new JSONObject();
        for (Section s : SECTION_BY_NAME.values()) {
            JSONArray rows = new JSONArray();
            Map<String, JSONObject> stored = p.sections.get(s.name);
            if (stored != null) for (JSONObject row : stored.values()) rows.put(answerRow(p, s, row, access));
            if (!s.wrapper.isEmpty())
                category.put(s.name, new JSONObject().put(s.wrapper, rows).put("APPROVAL_STATUS", approval(p, s)));
            else category.put(s.name, s.ids.isEmpty() && rows.length() == 0 ? new JSONObject() : rows);
        }
        return category.put("HCP_LIST", new JSONObject().put("List", hcpList(p)));
    }

    static JSONArray hcpList(Account p) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Link> e : p.links.entrySet())
            list.put(new JSONObject().put("USER_NAME", e.getKey()).put("ACCESS_LEVEL", e.getValue().level));
        return list;
    }

    static JSONObject invite(Account p, int level) throws JSONException {
        Map<String, JSONObject> stamm = p.sections.get("Stamm_Data");
        JSONObject row = stamm == null || stamm.isEmpty() ? new JSONObject() : stamm.values().iterator().next();
        JSONObject out = new JSONObject().put("USER_NAME", p.email).put("ACCESS_LEVEL", level);
        for (String key : words("FIRST_NAME LAST_NAME GENDER DOB MAIN_DIAGNOSIS")) out.put(key, row.optString(key));
        return out;
    }

    static int approval(Account p, Section s) {
        Integer status = p.approval.get(s.name);
        return status == null ? APPROVED : status;
    }

    /**
     * The access level of an accepted link, 1 for the owner, -1 when the HCP is not connected.
     */
    static int access(Account p, String hcp) {
        if (p.owner.equals(hcp)) return 1;
        Link l = p.links.get(hcp);
        return l != null && l.accepted ? l.level : -1;
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject status(int code, String message) {
        try {
            return new JSONObject().put("QueryStatus", code).put("QueryMsg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Account account(String email) {
        Account a = accounts.get(email);
        return a == null || a.deleted ? null : a;
    }

    static List<Account> live() {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) if (!a.deleted) list.add(a);
        return list;
    }

    /**
     * The HCP that sent an upload, or the fallback when it names none.
     */
    static String writer(Object upload, String fallback) {
        if (!(upload instanceof JSONObject)) return fallback;
        JSONObject o = (JSONObject) upload;
        return first(o.optString("OwnerHCPEmail"), o.optString("hcpEmailAddress"), o.optString("HcpEmailAddress"), fallback);
    }

    static String first(String... values) {
        for (String v : values) if (v != null && !v.isEmpty() && !v.equals("null")) return v;
        return "";
    }

    static List<String> words(String text) {
        return text.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(text.split(" "));
    }

    static Map<String, String> pairs(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : words(text)) map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        return map;
    }

    static String key() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    static void mail(String email, String what, String key) {
        System.out.println("[stand-in mail] " + what + " for " + email + ": " + key);
    }

    /**
     * Medication names by ID from the app's medication lists (system property standin.medications, paths split by
     * the path separator; by default the assets under the working directory or its parent). An unknown ID has an empty name.
     */
    static String medicationName(String id) {
        if (medicationNames == null) {
            medicationNames = new HashMap<>();
            String assets = Files.isDirectory(Paths.get("src/main/assets")) ? "src/main/assets" : "../src/main/assets";
            String files = System.getProperty("standin.medications", assets + "/Medications/medications.json"
                    + File.pathSeparator + assets + "/resources/en/AftmNative/aftm_medications.json");
            for (String file : files.split(File.pathSeparator)) {
                try {
                    collectNames(new JSONTokener(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).nextValue());
                } catch (IOException | JSONException e) {
                    System.out.println("[stand-in] no medication names from " + file);
                }
            }
        }
        String name = medicationNames.get(id);
        return name == null ? "" : name;
    }

    static void collectNames(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) collectNames(((JSONArray) value).get(i));
        } else if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            if (o.has("ID") && o.has("NAME")) medicationNames.put(o.getString("ID"), o.getString("NAME"));
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) collectNames(o.get(keys.next()));
        }
    }
}
