/*
 * Retrofit turns each method into a POST whose body is the given JsonObject, written by the Gson
 * converter, and whose reply is parsed back into a JsonObject. The token goes into the
 * Authorization header exactly as passed, with no prefix added here. The calls are only declared;
 * ApiClient supplies the base URL and delivers replies on the main thread. A returned Call runs
 * once, so a retry needs clone().
 */
package com.belmeto.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The school server's API. Every request is a JSON body and every reply a JSON object with a
 * "Status" ("Success" or not), a "Message", and the data under its own key. The notice lists are
 * posted to the URL that AppUtils.getApiUrl gives.
 */
public interface ApiService {

    /**
     * With no leading slash the path resolves under the base URL's own path: a base path of
     * /school/ gives /school/api/getFreeTeachers. A leading slash would drop the /school/ part.
     */
    @POST("api/getFreeTeachers")
    Call<JsonObject> getFreeTeachers(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getVideoSeens")
    Call<JsonObject> getVideoSeens(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getNoticeSeens")
    Call<JsonObject> getNoticeSeens(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getAttendees")
    Call<JsonObject> getAttendees(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getTermClassResults")
    Call<JsonObject> getTermClassResults(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getClassResults")
    Call<JsonObject> getClassResults(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getTermAllTests")
    Call<JsonObject> getTermAllTests(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getAllTests")
    Call<JsonObject> getAllTests(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * A reply with a 2xx code reaches onResponse even when its "Status" is not "Success", so
     * callers must check it. For other codes, body() is null and the text is in errorBody().
     */
    @POST("api/getNotificationList")
    Call<JsonObject> getNotificationList(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/markAsRead")
    Call<JsonObject> markAsRead(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/searchStudent")
    Call<JsonObject> searchStudent(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getTimetable")
    Call<JsonObject> getTimetable(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Changes on the server are plain POSTs like the reads. A failed call may or may not have
     * reached the server, so resending one is a choice for the caller.
     */
    @POST("api/addComment")
    Call<JsonObject> addComment(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/deleteComment")
    Call<JsonObject> deleteComment(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/deleteSubComment")
    Call<JsonObject> deleteSubComment(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getComments")
    Call<JsonObject> getComments(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/updateWorkDescription")
    Call<JsonObject> updateWorkDescription(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/deleteNotice")
    Call<JsonObject> deleteNotice(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/deleteWork")
    Call<JsonObject> deleteWork(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/enableComments")
    Call<JsonObject> enableComments(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getNoticeDetails")
    Call<JsonObject> getNoticeDetails(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/approveWork")
    Call<JsonObject> approveWork(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/markNoticeSeen")
    Call<JsonObject> markNoticeSeen(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/rejectWork")
    Call<JsonObject> rejectWork(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/markWorkSeen")
    Call<JsonObject> markWorkSeen(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getWorkDetails")
    Call<JsonObject> getWorkDetails(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getDayReport")
    Call<JsonObject> getDayReport(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * The reply's data key is chosen by the server. Gson gives a JsonObject, so a reply that is
     * not a JSON object fails in onFailure.
     */
    @POST("api/getPreviousWorks")
    Call<JsonObject> getPreviousWorks(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getClasses")
    Call<JsonObject> getClasses(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getClassTimeTable")
    Call<JsonObject> getClassTimeTable(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getStudentTimeTable")
    Call<JsonObject> getStudentTimeTable(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getWorkList")
    Call<JsonObject> getWorkList(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/getNoticeList")
    Call<JsonObject> getNoticeList(@Header("Authorization") String token, @Body JsonObject body);

    /** The subjects of a student's class ("Subjects": SubjectId, SubjectName), for PerformanceActivity. */
    @POST("api/getStudentSubjects")
    Call<JsonObject> getStudentSubjects(@Header("Authorization") String token, @Body JsonObject body);

    @POST
    Call<JsonObject> getNotices(@Url String url, @Body JsonObject body);

    @POST
    Call<JsonObject> getTeacherNotices(@Url String url, @Body JsonObject body);

    @POST
    Call<JsonObject> getParentNotices(@Url String url, @Body JsonObject body);
}
