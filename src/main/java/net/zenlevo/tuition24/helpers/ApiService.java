/*
 * Declares the server's REST endpoints as Retrofit methods; ApiClient turns this interface into
 * the apiService instance, and each method returns a Call that the caller runs with execute or
 * enqueue. Paths are relative to the base URL set in ApiClient, so every request also goes through
 * its header interceptor. @Path values are substituted into the URL, @Query values are appended to
 * it, and methods marked @FormUrlEncoded send their @Field values as a form body. Gson parses
 * response bodies into the declared types, except for the raw ResponseBody and Void results.
 */
package net.zenlevo.tuition24.helpers;

import java.util.Date;
import java.util.List;

import net.zenlevo.tuition24.classes.AboutPage;
import net.zenlevo.tuition24.classes.Account;
import net.zenlevo.tuition24.classes.ActionStuReq;
import net.zenlevo.tuition24.classes.AllImages;
import net.zenlevo.tuition24.classes.AllTokens;
import net.zenlevo.tuition24.classes.ApiChangePassword;
import net.zenlevo.tuition24.classes.ApiForgetPassword;
import net.zenlevo.tuition24.classes.ApiResult;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Chapter;
import net.zenlevo.tuition24.classes.Contact;
import net.zenlevo.tuition24.classes.Courses;
import net.zenlevo.tuition24.classes.GetLessonByToken;
import net.zenlevo.tuition24.classes.Institute;
import net.zenlevo.tuition24.classes.Join;
import net.zenlevo.tuition24.classes.JoinResponse;
import net.zenlevo.tuition24.classes.Lesson;
import net.zenlevo.tuition24.classes.LessonSTAT;
import net.zenlevo.tuition24.classes.Ltoken;
import net.zenlevo.tuition24.classes.ResendVerfication;
import net.zenlevo.tuition24.classes.STAT;
import net.zenlevo.tuition24.classes.Search;
import net.zenlevo.tuition24.classes.StudentRequests;
import net.zenlevo.tuition24.classes.User;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * Login responses use the nested ApiResult.Login type rather than plain ApiResult; the tutor
     * and student logins differ only in path.
     */
    @FormUrlEncoded
    @POST("auth/tutor/login")
    Call<ApiResult.Login> loginTutor(@Field("username") String username, @Field("password") String password);

    /**
     * phone is sent as its decimal text, and each element of contacts becomes its own repeated
     * contacts form field.
     */
    @FormUrlEncoded
    @POST("auth/student/signup")
    Call<ApiResult> signUpStudent(@Field("name") String name,
                                  @Field("email") String email,
                                  @Field("username") String username,
                                  @Field("phone") long phone,
                                  @Field("password") String password,
                                  @Field("contacts") List<Contact> contacts);

    @FormUrlEncoded
    @POST("auth/student/login")
    Call<ApiResult.Login> loginStudent(@Field("username") String username, @Field("password") String password);

    /**
     * The new lesson is created under the chapter whose id fills the path.
     */
    @FormUrlEncoded
    @POST("channeladmin/lesson/{chapterId}")
    Call<ApiResult> addLesson(@Path("chapterId") int chapterId, @Field("name") String name, @Field("scheduled_at") Date scheduled_at);

    @FormUrlEncoded
    @POST("channeladmin/chapter/{channelId}")
    Call<ApiResult> createChapter(@Path("channelId") int channelId, @Field("name") String name);

    /**
     * A PUT with a form body; both prices are sent as whole numbers.
     */
    @FormUrlEncoded
    @PUT("channeladmin/channel/{channelId}")
    Call<ApiResult> updateChannel(@Path("channelId") int channelId, @Field("price_subscribe") int price_subscribe, @Field("price_lesson") int price_lesson);

    @GET("lesson/{id}/stats")
    Call<LessonSTAT> getLessonStats(@Path("id") int id);

    @GET("account/stats")
    Call<List<STAT>> getAccountStats();

    /**
     * Combines a path id with a query parameter; for example, id 7 and instId 3 give
     * admin/users/student/7/courses?instId=3.
     */
    @GET("admin/users/student/{id}/courses")
    Call<List<Courses>> getStudentCourses(@Path("id") int id, @Query("instId") int instId);

    @GET("admin/courses/{id}/apply")
    Call<JoinResponse> applyToCourse(@Path("id") int id);

    @GET("account")
    Call<Account> getAccount();

    @GET("channels/tutors")
    Call<List<Channel>> getTutorChannels();

    @GET("channels/{id}/join")
    Call<Join> joinChannel(@Path("id") int id);

    @GET("channels/{id}/subscriptions")
    Call<List<StudentRequests>> getChannelSubscriptions(@Path("id") int id);

    @GET("channels/{id}/requests")
    Call<List<StudentRequests>> getChannelRequests(@Path("id") int id);

    /**
     * action fills the second path segment after URL encoding, so the caller picks the operation
     * by string.
     */
    @GET("channels/requests/{id}/{action}")
    Call<ActionStuReq> respondToRequest(@Path("id") int id, @Path("action") String action);

    /**
     * Dates in form fields are written by Retrofit's string conversion, not by the Gson date
     * format set in ApiClient.
     */
    @FormUrlEncoded
    @POST("channels/subscriptions/{id}")
    Call<ActionStuReq> updateSubscriptionStatus(@Path("id") int id, @Field("status") String status, @Field("starts_at") Date starts_at, @Field("expires_at") Date expires_at);

    /**
     * Unlike updateSubscriptionStatus, this method puts the class in the path and names the
     * student in the user_id field.
     */
    @FormUrlEncoded
    @PUT("channels/{classId}/subscriptions")
    Call<ActionStuReq> updateSubscription(@Path("classId") int classId, @Field("user_id") int userId, @Field("starts_at") Date starts_at, @Field("expires_at") Date expires_at);

    /**
     * Three chapter-list endpoints share the List of Chapter result but differ in path; the admin
     * one sits under channeladmin.
     */
    @GET("lesson/chapterlessonsall/{channelId}")
    Call<List<Chapter>> getChapterLessonsAll(@Path("channelId") int channelId);

    @GET("channeladmin/lesson/{channelId}")
    Call<List<Chapter>> getAdminChapters(@Path("channelId") int channelId);

    @GET("lesson/chapterlessons/{channelId}")
    Call<List<Chapter>> getChapters(@Path("channelId") int channelId);

    /**
     * The body comes back unparsed as ResponseBody, so the caller must close it after reading.
     */
    @GET("channels/unsubscribe/{id}")
    Call<ResponseBody> unsubscribeChannel(@Path("id") int channelId);

    @GET("admin/users/student/{id}/institutions")
    Call<List<Institute>> getInstitutes(@Path("id") int studentId);

    @GET("admin/institutions/{id}/webpage")
    Call<AboutPage> getInstitutionWebpage(@Path("id") int instId);

    @GET("admin/classrooms/{id}/webpage")
    Call<AboutPage> getClassroomWebpage(@Path("id") int id);

    @GET("admin/courses/{id}/webpage")
    Call<AboutPage> getCourseWebpage(@Path("id") int id);

    /**
     * With Void, only the status code carries the outcome, and any body is discarded.
     */
    @GET("auth/student/lookup")
    Call<Void> lookupStudent(@Query("username") String username);

    @GET("lesson/deduct/{lessonId}/{channelId}")
    Call<User> deductLesson(@Path("lessonId") int lessonId, @Path("channelId") int channelId);

    @FormUrlEncoded
    @POST("auth/student/resendverification")
    Call<ResendVerfication> resendVerification(@Field("username") String username);

    @Multipart
    @PUT("lesson/image/{lessonId}")
    Call<ApiResult> uploadLessonImage(@Part MultipartBody.Part image, @Path("lessonId") String lessonId);

    @GET("channels/{channelsId}/token")
    Call<List<AllTokens>> getChannelTokens(@Path("channelsId") int id);

    @POST("lesson/publish/{lessonId}")
    Call<Lesson> publishLesson(@Path("lessonId") int lessonId);

    @POST("lesson/unpublish/{lessonId}")
    Call<Lesson> unpublishLesson(@Path("lessonId") int lessonId);

    /**
     * expiresIn is a long form field, sent as decimal text.
     */
    @FormUrlEncoded
    @POST("lesson/{lessonId}/token")
    Call<Ltoken> createLessonToken(@Path("lessonId") int lessonId, @Field("description") String description, @Field("expiresIn") long expiresIn);

    @GET("lesson/{lessonId}/token")
    Call<List<Ltoken>> getLessonTokens(@Path("lessonId") int lessonId);

    /**
     * img is sent as a single form string together with its pixel width and height; the result is
     * a List of AllImages.
     */
    @FormUrlEncoded
    @POST("userimg/save/{userID}")
    Call<List<AllImages>> saveImage(@Path("userID") int userID, @Field("img") String image, @Field("width") int width, @Field("height") int height);

    /**
     * A POST without a body; the user id travels only in the path.
     */
    @POST("userimg/getall/{userID}")
    Call<List<AllImages>> getAllImages(@Path("userID") int userID);

    @DELETE("userimg/{id}")
    Call<ApiResult> deleteUserImage(@Path("id") int id);

    /**
     * token fills the path after URL encoding.
     */
    @GET("getlesson/{token}")
    Call<GetLessonByToken> getLessonByToken(@Path("token") String token);

    /**
     * A PUT with no body; the result is the Account.Transaction that the redeem produces.
     */
    @PUT("account/redeem/{token}")
    Call<Account.Transaction> redeemToken(@Path("token") String token);

    /**
     * First step of a reset sends email and type; verifyPasswordReset then sends the same pair
     * with the code and the new password.
     */
    @FormUrlEncoded
    @POST("auth/resetpassword")
    Call<ApiForgetPassword> resetPassword(@Field("email") String email, @Field("type") String type);

    @FormUrlEncoded
    @POST("auth/resetpassword/verify")
    Call<ApiChangePassword> verifyPasswordReset(@Field("email") String email, @Field("type") String type, @Field("code") String code, @Field("newPassword") String newPassword);

    /**
     * Unlike the reset flow, this requires the old password and is sent with the auth header that
     * ApiClient adds when logged in.
     */
    @FormUrlEncoded
    @POST("account/password")
    Call<ApiChangePassword> changePassword(@Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

    @GET("department/{id}/channels")
    Call<List<Channel>> getDepartmentChannels(@Path("id") int departmentId);

    /**
     * searchKey is appended as a query parameter and URL-encoded by Retrofit.
     */
    @GET("admin/users/student/{studentId}/search")
    Call<List<Search>> searchStudents(@Path("studentId") int studentId, @Query("searchKey") String searchKey);

    /**
     * Deletes under channeladmin return ApiResult; the id is the chapter id here and the lesson id
     * in deleteLesson.
     */
    @DELETE("channeladmin/chapter/{id}")
    Call<ApiResult> deleteChapter(@Path("id") int id);

    @DELETE("channeladmin/lesson/{id}")
    Call<ApiResult> deleteLesson(@Path("id") int id);

    @GET("channels/schedule/{channelId}")
    Call<List<Lesson>> getChannelSchedule(@Path("channelId") int channelId);
}
