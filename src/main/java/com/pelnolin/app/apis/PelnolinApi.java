/*
 * Describes the backend's HTTP endpoints for Retrofit, which generates the implementation at
 * runtime. Each call fills {namespace} and the other @Path placeholders into the URL, adds any
 * @Header and @Query values, and serializes an @Body JsonElement through the adapter's converter.
 * Status checks and JSON parsing are left to the caller. Calls are grouped by resource (profiles,
 * events and joining, login and profile editing, app config, profile claims, newsfeed, schedule),
 * most in an app-wide form and an event-scoped form under /events/{eventId}.
 */
package com.pelnolin.app.apis;

import com.google.gson.JsonElement;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Retrofit interface with synchronous calls that return the raw Response. {namespace} picks the
 * app. Authenticated calls pass the session key in the "Pelnolin-Authorization" header.
 */
public interface PelnolinApi {

    /**
     * Equals HTTP 403 Forbidden, kept as a name for comparing against Response.getStatus().
     */
    public static final int JOIN_NOT_PERMITTED_STATUS = 403;

    /**
     * SimpleDateFormat pattern: date, a quoted literal T so it is not read as a pattern letter,
     * time to the second, then the zone from the ZZZZ field.
     */
    public final static String SERVER_DATE_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ssZZZZ";

    @GET("/apps/{namespace}/profiles")
    public Response getAllAppProfiles(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey);

    /**
     * Same URL as getAllAppProfiles; Retrofit repeats the query key for each array element, so
     * roles {"member","sponsor"} becomes ?profile_roles=member&profile_roles=sponsor.
     */
    @GET("/apps/{namespace}/profiles")
    public Response getAppProfilesByRoles(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Query("profile_roles") String[] roles);

    @GET("/apps/{namespace}/profiles/{id}")
    public Response getProfile(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String id);

    @GET("/apps/{namespace}/events")
    public Response getAllEvents(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey);

    @GET("/apps/{namespace}/user/events")
    public Response getMyEvents(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey);

    @GET("/apps/{namespace}/events/{id}/profiles")
    public Response getEventProfilesByRoles(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String id, @Query("profile_roles") String[] roles);

    /**
     * Both path ids are required, and eventId comes before profileId in the URL.
     */
    @GET("/apps/{namespace}/events/{eventId}/profiles/{id}")
    public Response getEventProfile(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("eventId") String eventId, @Path("id") String profileId);

    @POST("/apps/{namespace}/join")
    public Response joinApp(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Body JsonElement joinBody);

    /**
     * Two overloads share this URL: this one serializes joinBody as the request body, and the next
     * sends the POST with no body.
     */
    @POST("/apps/{namespace}/events/{id}/join")
    public Response joinEvent(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String eventId, @Body JsonElement joinBody);

    @POST("/apps/{namespace}/events/{id}/join")
    public Response joinEvent(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String eventId);

    @POST("/apps/{namespace}/events/{id}/leave")
    public Response leaveEvent(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String eventId);

    @GET("/apps/{namespace}/events/{id}/all")
    public Response getAllEventInfo(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String eventId);

    /**
     * One of only two calls without the Pelnolin-Authorization header, the other being
     * getAppConfig, so it needs no session key.
     */
    @POST("/apps/{namespace}/login")
    public Response login(@Path("namespace") String namespace, @Body JsonElement loginBody);

    /**
     * saveProfile and updateProfile hit the same URL with the same arguments and differ only in
     * HTTP method, PUT versus PATCH.
     */
    @PUT("/apps/{namespace}/user/profile")
    public Response saveProfile(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Body JsonElement profile);

    @PATCH("/apps/{namespace}/user/profile")
    public Response updateProfile(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Body JsonElement profile);

    @Multipart
    @POST("/apps/{namespace}/user/profile/picture")
    public Response updateProfilePhoto(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Part("picture") TypedFile picture);

    @GET("/apps/{namespace}/client/bootstrap")
    public Response getAppConfig(@Path("namespace") String namespace);

    /**
     * Both claim calls address the profile by id under /match; only verifyProfileClaim carries a
     * JSON body.
     */
    @POST("/apps/{namespace}/match/{id}/claim")
    public Response claimProfile(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String profileId);

    @POST("/apps/{namespace}/match/{id}/verify")
    public Response verifyProfileClaim(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String profileId, @Body JsonElement verifyData);

    /**
     * The trailing slash here and on getSchedule is sent as written, unlike the /{id} item paths.
     */
    @GET("/apps/{namespace}/newsfeed/")
    public Response getNewsfeed(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey);

    @GET("/apps/{namespace}/newsfeed/{id}")
    public Response getNewsItem(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String id);

    @GET("/apps/{namespace}/events/{id}/newsfeed")
    public Response getEventNewsfeed(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String eventId);

    @GET("/apps/{namespace}/events/{eventId}/newsfeed/{id}")
    public Response getEventNewsItem(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("eventId") String eventId, @Path("id") String newsItemId);

    @GET("/apps/{namespace}/schedule/")
    public Response getSchedule(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey);

    @GET("/apps/{namespace}/schedule/{id}")
    public Response getScheduleItem(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String id);

    @GET("/apps/{namespace}/events/{id}/schedule")
    public Response getEventSchedule(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String eventId);

    @GET("/apps/{namespace}/events/{eventId}/schedule/{id}")
    public Response getEventScheduleItem(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("eventId") String eventId, @Path("id") String scheduleItemId);

    /**
     * Favorite save and delete share one URL and differ only in method, POST versus DELETE; the
     * app-wide pair below follows the same pattern without eventId.
     */
    @POST("/apps/{namespace}/events/{eventId}/schedule/{id}/favorite")
    public Response saveFavoriteEventScheduleItem(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("eventId") String eventId, @Path("id") String scheduleItemId);

    @DELETE("/apps/{namespace}/events/{eventId}/schedule/{id}/favorite")
    public Response deleteFavoriteEventScheduleItem(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("eventId") String eventId, @Path("id") String scheduleItemId);

    @POST("/apps/{namespace}/schedule/{id}/favorite")
    public Response saveFavoriteScheduleItem(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String scheduleItemId);

    @DELETE("/apps/{namespace}/schedule/{id}/favorite")
    public Response deleteFavoriteScheduleItem(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String scheduleItemId);

    /**
     * rateBody is sent as JSON; this event-scoped form also needs eventId in the path, unlike
     * rateScheduleItem.
     */
    @POST("/apps/{namespace}/events/{eventId}/schedule/{id}/rate")
    public Response rateEventScheduleItem(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("eventId") String eventId, @Path("id") String scheduleItemId, @Body JsonElement rateBody);

    @POST("/apps/{namespace}/schedule/{id}/rate")
    public Response rateScheduleItem(@Path("namespace") String namespace, @Header("Pelnolin-Authorization") String authKey, @Path("id") String scheduleItemId, @Body JsonElement rateBody);

}
