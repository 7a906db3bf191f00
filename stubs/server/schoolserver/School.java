package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The school's data, loaded from the seed file and kept in memory, and the API methods that read
 * and change it. Every method takes the request body and returns the reply: "Status" ("Success" or
 * "Failure"), "Message", and its data under the key the app reads. Ids are compared as text, so a
 * request may send them as numbers or strings. A teacher's user id is their teacher id, and a
 * parent's user id is their parent id.
 */
final class School {

    /** The API methods by name (the path after "/api/"). */
    final Map<String, Function<JsonObject, JsonObject>> methods = new LinkedHashMap<>();

    private static final List<Integer> CARD_TYPES = Arrays.asList(1, 2, 12, 13, 21, 22);
    private static final List<Integer> LEAVE_TYPES = Arrays.asList(3, 4, 9, 10, 11, 19, 20);
    private static final List<Integer> MESSAGE_TYPES = Arrays.asList(5, 7, 8, 14, 16, 17, 18, 24, 25);
    private static final DateTimeFormatter HOURS = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    private final JsonObject data;
    private final String schoolCode;

    School(JsonObject seed) {
        data = seed;
        schoolCode = seed.getAsJsonObject("SignIn").getAsJsonObject("1").get("SchoolCode").getAsString();

        methods.put("getNotificationList", this::getNotificationList);
        methods.put("markAsRead", this::markAsRead);
        methods.put("searchStudent", this::searchStudent);
        methods.put("getTimetable", this::getTimetable);
        methods.put("getClassTimeTable", this::getClassTimeTable);
        methods.put("getStudentTimeTable", this::getStudentTimeTable);
        methods.put("getFreeTeachers", this::getFreeTeachers);
        methods.put("getClasses", this::getClasses);
        methods.put("getStudentSubjects", this::getStudentSubjects);
        methods.put("getPreviousWorks", this::getPreviousWorks);
        methods.put("getWorkList", this::getWorkList);
        methods.put("getDayReport", this::getDayReport);
        methods.put("getWorkDetails", this::getWorkDetails);
        methods.put("updateWorkDescription", this::updateWorkDescription);
        methods.put("approveWork", body -> setApproval(body, 1, "Work approved."));
        methods.put("rejectWork", body -> setApproval(body, 2, "Work rejected."));
        methods.put("deleteWork", this::deleteWork);
        methods.put("markWorkSeen", this::markWorkSeen);
        methods.put("enableComments", this::enableComments);
        methods.put("getNoticeList", this::getNoticeList);
        methods.put("getNoticeDetails", this::getNoticeDetails);
        methods.put("deleteNotice", this::deleteNotice);
        methods.put("markNoticeSeen", this::markNoticeSeen);
        methods.put("ShowNotices", this::showNotices);
        methods.put("getComments", this::getComments);
        methods.put("addComment", this::addComment);
        methods.put("deleteComment", this::deleteComment);
        methods.put("deleteSubComment", this::deleteSubComment);
        methods.put("getClassResults", body -> classResults(body, false));
        methods.put("getTermClassResults", body -> classResults(body, true));
        methods.put("getAllTests", body -> studentTests(body, false));
        methods.put("getTermAllTests", body -> studentTests(body, true));
        methods.put("getNoticeSeens", this::getNoticeSeens);
        methods.put("getVideoSeens", this::getVideoSeens);
        methods.put("getAttendees", this::getAttendees);
    }

    /** The only token the server accepts in the "Authorization" header. */
    String token() {
        return data.get("Token").getAsString();
    }

    // ---- Notifications ----

    /** The user's notifications, filtered by StatusId (-1 all, 0 unread, 1 read) and CategoryId. */
    private JsonObject getNotificationList(JsonObject body) {
        int status = num(body, "StatusId", -1);
        int category = num(body, "CategoryId", -1);
        List<JsonObject> found = select("Notifications", n -> sameId(n, "UserTypeId", body)
                && sameId(n, "UserId", body)
                && (status == -1 || n.get("IsRead").getAsBoolean() == (status == 1))
                && (category == -1 || category(n.getAsJsonObject("Data").get("TypeId").getAsInt()) == category));
        return ok("RetreiveNotification", views(page(found, "Id", body), n -> n));
    }

    /** Categories of the app's menu: 1 cards, 2 leave, 3 messages (notices and notes), 4 other. */
    private static int category(int typeId) {
        if (CARD_TYPES.contains(typeId)) {
            return 1;
        }
        if (LEAVE_TYPES.contains(typeId)) {
            return 2;
        }
        return MESSAGE_TYPES.contains(typeId) ? 3 : 4;
    }

    private JsonObject markAsRead(JsonObject body) {
        JsonObject notification = find("Notifications", "Id", str(body, "Id"));
        if (notification == null) {
            return fail("Notification not found.");
        }
        notification.addProperty("IsRead", true);
        return ok();
    }

    // ---- Students, classes, timetables ----

    /**
     * Students whose name holds Searchstring (any case). A teacher (TeacherId other than -1) who
     * is not a coordinator (IsCord) finds only the students of the classes they teach.
     */
    private JsonObject searchStudent(JsonObject body) {
        String text = str(body, "Searchstring").toLowerCase(Locale.ROOT);
        String teacherId = str(body, "TeacherId");
        Set<String> classes = teacherId.equals("-1") || bool(body, "IsCord") ? null : classesOf(teacherId);
        JsonArray students = new JsonArray();
        for (JsonObject student : all("Students")) {
            if (student.get("Name").getAsString().toLowerCase(Locale.ROOT).contains(text)
                    && (classes == null || classes.contains(str(student, "ClassId")))) {
                students.add(studentRecord(student));
            }
        }
        return ok("Students", students);
    }

    private JsonObject studentRecord(JsonObject student) {
        JsonObject parent = find("Parents", "ParentId", str(student, "ParentId"));
        JsonObject record = new JsonObject();
        record.add("StudentId", student.get("StudentId"));
        record.add("Name", student.get("Name"));
        record.addProperty("ContactNumber", parent == null ? "" : str(parent, "ContactNumber"));
        record.add("ParentId", student.get("ParentId"));
        record.add("ClassId", student.get("ClassId"));
        record.addProperty("ClassName", className(str(student, "ClassId")));
        record.add("AdmissionCode", student.get("AdmissionCode"));
        return record;
    }

    /** The ids of the classes that the teacher teaches. */
    private Set<String> classesOf(String teacherId) {
        Set<String> classes = new HashSet<>();
        for (JsonObject tc : select("TeacherClasses", tc -> str(tc, "TeacherId").equals(teacherId))) {
            classes.add(str(tc, "ClassId"));
        }
        return classes;
    }

    /** A teacher's lectures of the week, as TimetableItem rows. */
    private JsonObject getTimetable(JsonObject body) {
        JsonArray rows = new JsonArray();
        for (JsonObject tc : select("TeacherClasses", tc -> sameId(tc, "TeacherId", body))) {
            for (JsonElement lecture : tc.getAsJsonArray("Lectures")) {
                JsonObject l = lecture.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("Day", dayName(l));
                row.add("StartTime", l.get("Start"));
                row.addProperty("LectureTime", str(l, "Start") + " - " + str(l, "End"));
                row.addProperty("ClassName", className(str(tc, "ClassId")));
                row.addProperty("SubjectName", subjectName(str(tc, "SubjectId")));
                JsonArray options = new JsonArray();
                for (int option = 1; option <= 8; option++) {
                    options.add(option);
                }
                row.add("MenuOptions", options);
                row.add("TeacherClassId", tc.get("TeacherClassId"));
                row.add("ClassId", tc.get("ClassId"));
                row.add("SubjectId", tc.get("SubjectId"));
                row.add("UserTeacherId", tc.get("TeacherId"));
                row.addProperty("IsFlagged", false);
                rows.add(row);
            }
        }
        return ok("TimeTableData", rows);
    }

    private JsonObject getClassTimeTable(JsonObject body) {
        return classTimeTable(str(body, "ClassId"));
    }

    /** The timetable of the student's class (of ClassId when the student is unknown). */
    private JsonObject getStudentTimeTable(JsonObject body) {
        JsonObject student = find("Students", "StudentId", str(body, "StudentId"));
        return classTimeTable(student == null ? str(body, "ClassId") : str(student, "ClassId"));
    }

    /** A class's lectures of the week, as TimeTableEntry rows. */
    private JsonObject classTimeTable(String classId) {
        JsonObject schoolClass = find("Classes", "ClassId", classId);
        if (schoolClass == null) {
            return fail("Class not found.");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject tc : select("TeacherClasses", tc -> str(tc, "ClassId").equals(classId))) {
            JsonObject teacher = find("Teachers", "TeacherId", str(tc, "TeacherId"));
            for (JsonElement lecture : tc.getAsJsonArray("Lectures")) {
                JsonObject l = lecture.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("Day", dayName(l));
                row.addProperty("Time", LocalTime.parse(str(l, "Start")).format(HOURS) + " - "
                        + LocalTime.parse(str(l, "End")).format(HOURS));
                row.add("ClassName", schoolClass.get("ClassName"));
                row.addProperty("SubjectName", subjectName(str(tc, "SubjectId")));
                row.add("TeacherName", teacher.get("Name"));
                row.add("TeacherClassId", tc.get("TeacherClassId"));
                row.add("ClassId", tc.get("ClassId"));
                row.add("SubjectId", tc.get("SubjectId"));
                row.add("TeacherId", tc.get("TeacherId"));
                row.add("UserTeacherId", tc.get("TeacherId"));
                row.addProperty("IsClassTeacher", sameId(schoolClass, "ClassTeacherId", tc, "TeacherId"));
                rows.add(row);
            }
        }
        return ok("TimeTableData", rows);
    }

    /** The teachers with no lecture on the weekday Id (Monday 1 .. Sunday 7). */
    private JsonObject getFreeTeachers(JsonObject body) {
        String day = str(body, "Id");
        JsonArray free = new JsonArray();
        for (JsonObject teacher : all("Teachers")) {
            boolean busy = false;
            for (JsonObject tc : select("TeacherClasses", tc -> sameId(tc, "TeacherId", teacher))) {
                for (JsonElement lecture : tc.getAsJsonArray("Lectures")) {
                    busy |= str(lecture.getAsJsonObject(), "Day").equals(day);
                }
            }
            if (!busy) {
                JsonObject row = new JsonObject();
                row.add("TeacherId", teacher.get("TeacherId"));
                row.add("TeacherName", teacher.get("Name"));
                free.add(row);
            }
        }
        return ok("FreeTeachersInfo", free);
    }

    /** Every class (Id -1), or the classes that the teacher with user id Id teaches. */
    private JsonObject getClasses(JsonObject body) {
        String userId = str(body, "Id");
        Set<String> taught = userId.equals("-1") ? null : classesOf(userId);
        JsonArray classes = new JsonArray();
        for (JsonObject schoolClass : all("Classes")) {
            if (taught == null || taught.contains(str(schoolClass, "ClassId"))) {
                JsonObject row = new JsonObject();
                row.add("ClassId", schoolClass.get("ClassId"));
                row.add("ClassName", schoolClass.get("ClassName"));
                classes.add(row);
            }
        }
        return ok("Classes", classes);
    }

    /** The subjects taught in the student's class (in ClassId when the student is unknown). */
    private JsonObject getStudentSubjects(JsonObject body) {
        JsonObject student = find("Students", "StudentId", str(body, "StudentId"));
        String classId = student == null ? str(body, "ClassId") : str(student, "ClassId");
        JsonArray subjects = new JsonArray();
        for (JsonObject tc : select("TeacherClasses", tc -> str(tc, "ClassId").equals(classId))) {
            JsonObject row = new JsonObject();
            row.add("SubjectId", tc.get("SubjectId"));
            row.addProperty("SubjectName", subjectName(str(tc, "SubjectId")));
            subjects.add(row);
        }
        return ok("Subjects", subjects);
    }

    // ---- Works ----

    /** Every work of one teacher's class and subject (TeacherClassId), whatever its approval. */
    private JsonObject getPreviousWorks(JsonObject body) {
        List<JsonObject> works = select("Works", w -> sameId(w, "TeacherClassId", body));
        return ok("PrevWorks", views(page(works, "WorkId", body), w -> workView(w, "")));
    }

    /** The student's approved works: all with EffectiveText "ALL", else those not yet submitted. */
    private JsonObject getWorkList(JsonObject body) {
        JsonObject student = find("Students", "StudentId", str(body, "StudentId"));
        if (student == null) {
            return fail("Student not found.");
        }
        boolean all = str(body, "EffectiveText").equalsIgnoreCase("ALL");
        List<JsonObject> works = select("Works", w -> isForStudent(w, student) && (all || !isSubmitted(w, student)));
        return ok("Works", views(page(works, "WorkId", body), w -> workView(w, str(student, "StudentId"))));
    }

    /** The student's day report: their approved works that are not submitted yet. */
    private JsonObject getDayReport(JsonObject body) {
        JsonObject student = find("Students", "StudentId", str(body, "StudentId"));
        if (student == null) {
            return fail("Student not found.");
        }
        JsonArray pending = new JsonArray();
        for (JsonObject work : select("Works", w -> isForStudent(w, student) && !isSubmitted(w, student))) {
            pending.add(workView(work, str(student, "StudentId")));
        }
        JsonObject report = new JsonObject();
        report.add("StudentId", student.get("StudentId"));
        report.add("StudentName", student.get("Name"));
        report.add("Date", body.get("EffectiveDate"));
        report.add("Works", pending);
        return ok("DayReport", report);
    }

    private boolean isForStudent(JsonObject work, JsonObject student) {
        JsonObject tc = find("TeacherClasses", "TeacherClassId", str(work, "TeacherClassId"));
        return num(work, "ApprovalStatus", 0) == 1 && sameId(tc, "ClassId", student);
    }

    private static boolean isSubmitted(JsonObject work, JsonObject student) {
        return contains(work.getAsJsonArray("SubmittedBy"), str(student, "StudentId"));
    }

    private JsonObject getWorkDetails(JsonObject body) {
        JsonObject work = find("Works", "WorkId", str(body, "WorkId"));
        return work == null ? fail("Work not found.") : ok("Work", workView(work, str(body, "StudentId")));
    }

    /**
     * A work as the app's HomeworkItem reads it: the stored fields plus its subject, class,
     * teacher, dates without time, whether it has a solution, and whether the student submitted it.
     */
    private JsonObject workView(JsonObject work, String studentId) {
        JsonObject tc = find("TeacherClasses", "TeacherClassId", str(work, "TeacherClassId"));
        JsonObject schoolClass = find("Classes", "ClassId", str(tc, "ClassId"));
        JsonObject view = work.deepCopy();
        view.remove("SubmittedBy");
        view.remove("SeenBy");
        view.addProperty("Subject", subjectName(str(tc, "SubjectId")));
        view.add("ClassName", schoolClass.get("ClassName"));
        view.add("Section", schoolClass.get("Section"));
        view.add("TeacherName", find("Teachers", "TeacherId", str(tc, "TeacherId")).get("Name"));
        view.addProperty("DueDate", str(work, "DueDateTime").split(" ")[0]);
        view.addProperty("CreatedDate", str(work, "CreatedDateTime").split(" ")[0]);
        view.addProperty("IsSolution", !str(work, "SolutionFileName").isEmpty());
        view.addProperty("IsSubmitted", contains(work.getAsJsonArray("SubmittedBy"), studentId));
        return view;
    }

    private JsonObject updateWorkDescription(JsonObject body) {
        JsonObject work = find("Works", "WorkId", str(body, "WorkId"));
        if (work == null) {
            return fail("Work not found.");
        }
        work.add("Description", body.get("Description"));
        return ok();
    }

    /** Sets a work's ApprovalStatus: 1 approved, 2 rejected (0 is pending). */
    private JsonObject setApproval(JsonObject body, int status, String message) {
        JsonObject work = find("Works", "WorkId", str(body, "WorkId"));
        if (work == null) {
            return fail("Work not found.");
        }
        work.addProperty("ApprovalStatus", status);
        JsonObject reply = ok();
        reply.addProperty("Message", message);
        return reply;
    }

    private JsonObject deleteWork(JsonObject body) {
        return remove("Works", "WorkId", str(body, "WorkId")) ? ok() : fail("Work not found.");
    }

    private JsonObject markWorkSeen(JsonObject body) {
        JsonObject work = find("Works", "WorkId", str(body, "WorkId"));
        if (work == null) {
            return fail("Work not found.");
        }
        if (!contains(work.getAsJsonArray("SeenBy"), str(body, "StudentId"))) {
            work.getAsJsonArray("SeenBy").add(body.get("StudentId"));
        }
        return ok();
    }

    /** Turns comments on for the work or notice Id (their ids do not overlap). */
    private JsonObject enableComments(JsonObject body) {
        JsonObject item = find("Works", "WorkId", str(body, "Id"));
        if (item == null) {
            item = find("Notices", "NoticeId", str(body, "Id"));
        }
        if (item == null) {
            return fail("Work or notice not found.");
        }
        item.addProperty("IsCommentEnabled", true);
        return ok();
    }

    // ---- Notices ----

    /** The notices that reach the student: the school's, their class's and their own. */
    private JsonObject getNoticeList(JsonObject body) {
        JsonObject student = find("Students", "StudentId", str(body, "StudentId"));
        if (student == null) {
            return fail("Student not found.");
        }
        List<JsonObject> notices = select("Notices", n -> reaches(n, student));
        return ok("Notices", views(page(notices, "NoticeId", body), this::noticeView));
    }

    private static boolean reaches(JsonObject notice, JsonObject student) {
        switch (str(notice, "EntityFor")) {
            case "School":
                return true;
            case "Class":
                return contains(notice.getAsJsonArray("ClassIds"), str(student, "ClassId"));
            default:
                return contains(notice.getAsJsonArray("StudentIds"), str(student, "StudentId"));
        }
    }

    /**
     * The three notice lists share one path; the body tells them apart: a parent's list sends
     * UserTypeId 2 and the parent's Id, a teacher's sends TeacherClassId and UserId, and an
     * admin's own list sends UserId only.
     */
    private JsonObject showNotices(JsonObject body) {
        List<JsonObject> notices;
        if (str(body, "UserTypeId").equals("2")) {
            List<JsonObject> children = select("Students", s -> sameId(s, "ParentId", body, "Id"));
            notices = select("Notices", n -> children.stream().anyMatch(child -> reaches(n, child)));
        } else if (body.has("TeacherClassId")) {
            String teacherClassId = str(body, "TeacherClassId");
            notices = select("Notices", n -> sameId(n, "CreatedBy", body, "UserId")
                    && (teacherClassId.equals("0") || str(n, "TeacherClassId").equals(teacherClassId)));
        } else {
            notices = select("Notices", n -> sameId(n, "CreatedBy", body, "UserId"));
        }
        return ok("ShowNotices", views(page(notices, "NoticeId", body), this::noticeView));
    }

    private JsonObject getNoticeDetails(JsonObject body) {
        JsonObject notice = find("Notices", "NoticeId", str(body, "NoticeId"));
        return notice == null ? fail("Notice not found.") : ok("Notice", noticeView(notice));
    }

    /** A notice as the app's Notice model reads it, with its recipients (classes or students). */
    private JsonObject noticeView(JsonObject notice) {
        JsonArray recipients = new JsonArray();
        for (JsonElement classId : notice.getAsJsonArray("ClassIds")) {
            recipients.add(recipient(className(classId.getAsString()), ""));
        }
        for (JsonElement studentId : notice.getAsJsonArray("StudentIds")) {
            JsonObject student = find("Students", "StudentId", studentId.getAsString());
            recipients.add(recipient(str(student, "Name"), str(student, "PhotoPath")));
        }
        JsonObject view = notice.deepCopy();
        view.add("Recipients", recipients);
        return view;
    }

    private static JsonObject recipient(String name, String photoPath) {
        JsonObject recipient = new JsonObject();
        recipient.addProperty("Name", name);
        recipient.addProperty("PhotoPath", photoPath);
        return recipient;
    }

    private JsonObject deleteNotice(JsonObject body) {
        return remove("Notices", "NoticeId", str(body, "NoticeId")) ? ok() : fail("Notice not found.");
    }

    /** Records that the student (Entity "Student") or teacher Id has seen the notice. */
    private JsonObject markNoticeSeen(JsonObject body) {
        if (find("Notices", "NoticeId", str(body, "NoticeId")) == null) {
            return fail("Notice not found.");
        }
        if (select("NoticeSeens", s -> sameId(s, "NoticeId", body) && sameId(s, "Entity", body)
                && sameId(s, "ViewerId", body, "Id")).isEmpty()) {
            JsonObject seen = new JsonObject();
            seen.addProperty("Id", nextId("NoticeSeens", "Id"));
            seen.add("NoticeId", body.get("NoticeId"));
            seen.add("Entity", body.get("Entity"));
            seen.add("ViewerId", body.get("Id"));
            data.getAsJsonArray("NoticeSeens").add(seen);
        }
        return ok();
    }

    /** Who has seen the notice Id, paged by the seen entry's Id. */
    private JsonObject getNoticeSeens(JsonObject body) {
        List<JsonObject> seens = select("NoticeSeens", s -> sameId(s, "NoticeId", body, "Id"));
        return ok("NoticeSeens", views(page(seens, "Id", body), seen -> {
            boolean isStudent = str(seen, "Entity").equals("Student");
            JsonObject viewer = isStudent ? find("Students", "StudentId", str(seen, "ViewerId"))
                    : find("Teachers", "TeacherId", str(seen, "ViewerId"));
            return seenEntry(seen, viewer);
        }));
    }

    /** The students of ClassId (any class for 0) who watched the video VideoId. */
    private JsonObject getVideoSeens(JsonObject body) {
        String classId = str(body, "ClassId");
        JsonArray seens = new JsonArray();
        for (JsonObject seen : select("VideoSeens", s -> sameId(s, "VideoId", body))) {
            JsonObject student = find("Students", "StudentId", str(seen, "StudentId"));
            if (classId.equals("0") || str(student, "ClassId").equals(classId)) {
                seens.add(seenEntry(seen, student));
            }
        }
        return ok("VideoSeens", seens);
    }

    /** The students who attended the online schedule Id. */
    private JsonObject getAttendees(JsonObject body) {
        JsonArray attendees = new JsonArray();
        for (JsonObject attend : select("ScheduleAttends", a -> sameId(a, "ScheduleId", body, "Id"))) {
            attendees.add(seenEntry(attend, find("Students", "StudentId", str(attend, "StudentId"))));
        }
        return ok("ScheduleAttends", attendees);
    }

    private static JsonObject seenEntry(JsonObject entry, JsonObject person) {
        JsonObject row = new JsonObject();
        row.add("Id", entry.get("Id"));
        row.addProperty("Name", str(person, "Name"));
        return row;
    }

    // ---- Comments ----

    /**
     * The comments on a work or notice (CommentOn, Id), oldest first. A parent (UserTypeId 2) sees
     * the public ones and their own.
     */
    private JsonObject getComments(JsonObject body) {
        boolean parent = str(body, "UserTypeId").equals("2");
        List<JsonObject> comments = select("Comments", c -> str(c, "On").equalsIgnoreCase(str(body, "CommentOn"))
                && sameId(c, "RefId", body, "Id")
                && (!parent || c.get("IsPublic").getAsBoolean()
                        || (str(c, "UserTypeId").equals("2") && sameId(c, "LoggedInId", body))));
        JsonArray out = new JsonArray();
        for (JsonObject comment : comments) {
            JsonObject view = new JsonObject();
            view.add("CommentId", comment.get("CommentId"));
            view.add("CommentText", comment.get("CommentText"));
            view.add("CommentDate", comment.get("CommentDate"));
            view.add("UserDetails", person(str(comment, "UserTypeId"), str(comment, "LoggedInId")));
            JsonArray replies = new JsonArray();
            for (JsonElement element : comment.getAsJsonArray("Reply")) {
                JsonObject reply = element.getAsJsonObject().deepCopy();
                reply.add("SubUserDetails", person(str(reply, "SubUserTypeId"), str(reply, "SubLoggedInId")));
                replies.add(reply);
            }
            view.add("Reply", replies);
            out.add(view);
        }
        return ok("Comments", out);
    }

    /** Name and photo (under Pics/) of an admin (1), parent (2) or teacher (3). */
    private JsonObject person(String userTypeId, String id) {
        JsonObject who = null;
        if (userTypeId.equals("1")) {
            who = find("Admins", "UserId", id);
        } else if (userTypeId.equals("2")) {
            who = find("Parents", "ParentId", id);
        } else if (userTypeId.equals("3")) {
            who = find("Teachers", "TeacherId", id);
        }
        String photo = str(who, "PhotoPath");
        JsonObject details = new JsonObject();
        details.addProperty("Name", who == null ? "Unknown" : str(who, "Name"));
        details.addProperty("PhotoPath", photo.isEmpty() ? "" : schoolCode + "/" + photo);
        return details;
    }

    /**
     * Adds a comment by LoggedInId (of UserTypeId) on the work or notice Id, if its comments are
     * enabled; the app wants Message "SUCCESS".
     */
    private JsonObject addComment(JsonObject body) {
        String on = str(body, "CommentOn").toLowerCase(Locale.ROOT);
        JsonObject item = on.equals("work") ? find("Works", "WorkId", str(body, "Id"))
                : find("Notices", "NoticeId", str(body, "Id"));
        if (item == null) {
            return fail("Nothing to comment on.");
        }
        if (!item.get("IsCommentEnabled").getAsBoolean()) {
            return fail("Comments are not enabled here.");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("CommentId", nextId("Comments", "CommentId"));
        comment.addProperty("On", on);
        comment.add("RefId", body.get("Id"));
        comment.add("UserTypeId", body.get("UserTypeId"));
        comment.add("LoggedInId", body.get("LoggedInId"));
        comment.addProperty("IsPublic", !body.has("IsPublic") || bool(body, "IsPublic"));
        comment.add("CommentText", body.get("Comment"));
        comment.addProperty("CommentDate", new SimpleDateFormat("MMM dd yyyy hh:mma", Locale.ENGLISH).format(new Date()));
        comment.add("Reply", new JsonArray());
        data.getAsJsonArray("Comments").add(comment);
        JsonObject reply = ok();
        reply.addProperty("Message", "SUCCESS");
        return reply;
    }

    private JsonObject deleteComment(JsonObject body) {
        return remove("Comments", "CommentId", str(body, "CommentId")) ? ok() : fail("Comment not found.");
    }

    /** Deletes the reply SubCommentId from whichever comment holds it. */
    private JsonObject deleteSubComment(JsonObject body) {
        for (JsonObject comment : all("Comments")) {
            JsonArray replies = comment.getAsJsonArray("Reply");
            for (JsonElement reply : replies) {
                if (str(reply.getAsJsonObject(), "SubId").equals(str(body, "SubCommentId"))) {
                    replies.remove(reply);
                    return ok();
                }
            }
        }
        return fail("Reply not found.");
    }

    // ---- Test results ----

    /** Every student's marks in the class's tests of the subject (term exams or regular tests). */
    private JsonObject classResults(JsonObject body, boolean term) {
        JsonArray results = new JsonArray();
        for (JsonObject test : tests(str(body, "ClassId"), str(body, "SubjectId"), term)) {
            for (JsonObject student : select("Students", s -> sameId(s, "ClassId", body))) {
                JsonObject row = testRow(test, student);
                if (row != null) {
                    row.add("StudentId", student.get("StudentId"));
                    row.add("StudentName", student.get("Name"));
                    results.add(row);
                }
            }
        }
        return ok("ClassResults", results);
    }

    /** One student's marks in their class's tests of the subject (term exams or regular tests). */
    private JsonObject studentTests(JsonObject body, boolean term) {
        JsonObject student = find("Students", "StudentId", str(body, "StudentId"));
        if (student == null) {
            return fail("Student not found.");
        }
        JsonArray results = new JsonArray();
        for (JsonObject test : tests(str(student, "ClassId"), str(body, "SubjectId"), term)) {
            JsonObject row = testRow(test, student);
            if (row != null) {
                results.add(row);
            }
        }
        return ok("ListOfAllTest", results);
    }

    private List<JsonObject> tests(String classId, String subjectId, boolean term) {
        return select("Tests", t -> {
            JsonObject tc = find("TeacherClasses", "TeacherClassId", str(t, "TeacherClassId"));
            return str(tc, "ClassId").equals(classId) && str(tc, "SubjectId").equals(subjectId)
                    && t.get("Term").getAsBoolean() == term;
        });
    }

    /** The student's result in the test, or null when the student has no marks in it. */
    private JsonObject testRow(JsonObject test, JsonObject student) {
        JsonElement marks = test.getAsJsonObject("Marks").get(str(student, "StudentId"));
        if (marks == null) {
            return null;
        }
        JsonObject tc = find("TeacherClasses", "TeacherClassId", str(test, "TeacherClassId"));
        JsonObject row = new JsonObject();
        row.add("TestId", test.get("TestId"));
        row.add("TestName", test.get("Name"));
        row.add("TestDate", test.get("Date"));
        row.addProperty("SubjectName", subjectName(str(tc, "SubjectId")));
        row.add("MaxMarks", test.get("MaxMarks"));
        row.add("MarksObtained", marks);
        return row;
    }

    // ---- Helpers ----

    static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", "Success");
        reply.addProperty("Message", "Success");
        return reply;
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject reply = ok();
        reply.add(key, value);
        return reply;
    }

    static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", "Failure");
        reply.addProperty("Message", message);
        return reply;
    }

    /** The objects of a seed list; changing them changes the data. */
    private List<JsonObject> all(String list) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(list)) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    private List<JsonObject> select(String list, Predicate<JsonObject> test) {
        List<JsonObject> objects = all(list);
        objects.removeIf(test.negate());
        return objects;
    }

    private JsonObject find(String list, String idKey, String id) {
        for (JsonObject object : all(list)) {
            if (str(object, idKey).equals(id)) {
                return object;
            }
        }
        return null;
    }

    private boolean remove(String list, String idKey, String id) {
        JsonObject object = find(list, idKey, id);
        return object != null && data.getAsJsonArray(list).remove(object);
    }

    private int nextId(String list, String idKey) {
        int max = 0;
        for (JsonObject object : all(list)) {
            max = Math.max(max, object.get(idKey).getAsInt());
        }
        return max + 1;
    }

    /**
     * The app's cursor paging: at most ChunkSize items that follow, in the list's order, the item
     * whose id is ChunkStart (-1 or absent: from the first item; an unknown id: none).
     */
    private static List<JsonObject> page(List<JsonObject> items, String idKey, JsonObject body) {
        String start = str(body, "ChunkStart");
        int from = 0;
        if (!start.isEmpty() && !start.equals("-1")) {
            from = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (str(items.get(i), idKey).equals(start)) {
                    from = i + 1;
                    break;
                }
            }
        }
        int size = num(body, "ChunkSize", items.size());
        return items.subList(from, Math.min(items.size(), from + size));
    }

    private static JsonArray views(List<JsonObject> items, Function<JsonObject, JsonObject> view) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            out.add(view.apply(item));
        }
        return out;
    }

    /** The member as text ("" when missing, null, or the object itself is null). */
    static String str(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return "";
        }
        return object.get(key).getAsString();
    }

    private static int num(JsonObject object, String key, int otherwise) {
        return str(object, key).isEmpty() ? otherwise : object.get(key).getAsInt();
    }

    private static boolean bool(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    private static boolean sameId(JsonObject a, String key, JsonObject b) {
        return sameId(a, key, b, key);
    }

    private static boolean sameId(JsonObject a, String keyA, JsonObject b, String keyB) {
        return str(a, keyA).equals(str(b, keyB));
    }

    private static boolean contains(JsonArray ids, String id) {
        for (JsonElement element : ids) {
            if (element.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static String dayName(JsonObject lecture) {
        return DayOfWeek.of(lecture.get("Day").getAsInt()).getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    private String className(String classId) {
        return str(find("Classes", "ClassId", classId), "ClassName");
    }

    private String subjectName(String subjectId) {
        return str(find("Subjects", "SubjectId", subjectId), "SubjectName");
    }
}
