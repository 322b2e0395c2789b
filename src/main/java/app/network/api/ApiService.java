/*
 * Declares the HTTP calls as Retrofit methods. ApiClient creates the same interface against both
 * base URLs, so each caller must pick the client that matches the call. Form-encoded methods send
 * their @Field values as a form body in parameter order, as the tests' expected bodies such as
 * "pass=t1&id=-1" show.
 */
package app.network.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The back end's calls (login, records, face request) and the face device's (the rest, each
 * with the device password "pass").
 */
public interface ApiService {
    @FormUrlEncoded
    @POST("login")
    Call<JsonObject> login(@Field("username") String username, @Field("password") String password);

    /**
     * Authorization carries the stored type and token joined by a space, for example "Bearer t1".
     */
    @GET("records")
    Call<JsonObject> getRecords(@Header("Authorization") String authorization);

    /**
     * hashIds is one comma-joined string, which may end in a comma, as in "a,b,".
     */
    @FormUrlEncoded
    @POST("face/request")
    Call<JsonObject> faceRequest(@Header("Authorization") String authorization, @Field("hash_ids") String hashIds);

    /**
     * Before a first sync, the sync sends id -1 here to clear the device's people.
     */
    @FormUrlEncoded
    @POST("person/delete")
    Call<JsonObject> deletePerson(@Field("pass") String pass, @Field("id") String id);

    @FormUrlEncoded
    @POST("person/create")
    Call<JsonObject> createPerson(@Field("pass") String pass, @Field("id") String id, @Field("name") String name);

    @FormUrlEncoded
    @POST("face/create")
    Call<JsonObject> createFace(@Field("pass") String pass, @Field("personId") String personId, @Field("imgBase64") String imgBase64);

    @FormUrlEncoded
    @POST("device/callback")
    Call<JsonObject> setCallback(@Field("pass") String pass, @Field("url") String url);

    @FormUrlEncoded
    @POST("device/logo")
    Call<JsonObject> setLogo(@Field("pass") String pass, @Field("imgBase64") String imgBase64);

    /**
     * config is a JSON object written out as text, for example {"company_name":...}, or {} when
     * there is no stored user.
     */
    @FormUrlEncoded
    @POST("device/config")
    Call<JsonObject> setConfig(@Field("pass") String pass, @Field("config") String config);
}
