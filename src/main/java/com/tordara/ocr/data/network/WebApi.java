/*
 * Retrofit interface whose methods each return an RxJava Observable that emits the response body
 * converted into a bean. The /api methods pass their parameters as URL query strings even on POST.
 * The general_basic methods send an access token with an image given as a string, a URL or
 * multipart parts. getNetDataWithUrl fetches any full URL as a raw body. Paths with a leading
 * slash resolve from the host root; api/sendvcode and api/freetimes lack one, so they resolve
 * against the base URL's path.
 */
package com.tordara.ocr.data.network;

import com.tordara.ocr.data.bean.CheckPhoneBean;
import com.tordara.ocr.data.bean.FreeTimesBean;
import com.tordara.ocr.data.bean.LoginBean;
import com.tordara.ocr.data.bean.PayBean;
import com.tordara.ocr.data.bean.PpOcrResultBean;
import com.tordara.ocr.data.bean.StateBean;
import com.tordara.ocr.data.bean.SuggestBean;
import com.tordara.ocr.data.bean.TextResultCommonBean;
import com.tordara.ocr.data.bean.WordBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface WebApi {

    /*PP　ocr接口　上传图片*/
    @Multipart
    @POST("/api/onceocr")
    Observable<PpOcrResultBean> uploadFile(@Part MultipartBody.Part file);

    @POST("api/sendvcode")
    Observable<StateBean> getPhoneCode(@Query("phone") String phoneNum);

    @POST("/api/login")
    Observable<LoginBean> login(@Query("phone") String phoneNum,@Query("vcode") String vCode);

    @POST("/api/user")
    Observable<LoginBean> getUserData();

    @POST("/api/logout")
    Observable<LoginBean> logout();

    @POST("/api/checkphone")
    Observable<CheckPhoneBean> checkphone(@Query("phone")String phone);

    @POST("/api/pay")
    Observable<PayBean> pay(@Query("vip_type")String vip_type,
                                @Query("pay_type")String pay_type,
                                @Query("price")String price);

    //转文字
    @POST("/api/towords")
    Observable<WordBean> toWords(@Query("log_ids")String log_ids,@Query("type")String type);

    //免费次数
    @POST("api/freetimes")
    Observable<FreeTimesBean> editFreeTimes(@Query("free_times") String times);

    //意见反馈
    @POST("/api/message")
    Observable<SuggestBean> suggest(@Query("phone")String phone,
                                    @Query("msg")String msg);
    //动态base地址
    @GET
    Observable<ResponseBody> getNetDataWithUrl(@Url String url);

    @FormUrlEncoded
    @POST("/rest/2.0/ocr/v1/general_basic")
    Observable<TextResultCommonBean> getRecognitionResultByImage(@Field("access_token") String accessToken,
                                                                    @Field("image") String photoJson);

    /**
     * Same endpoint and body encoding, but sends a url field in place of image.
     */
    @FormUrlEncoded
    @POST("/rest/2.0/ocr/v1/general_basic")
    Observable<TextResultCommonBean> getRecognitionResultByUrl(@Field("access_token") String accessToken,
                                                                 @Field("url") String photoJson);

    // 带参数的文件上传
    @Multipart
    @POST("/rest/2.0/ocr/v1/general_basic?")
    Observable<TextResultCommonBean> uploadMutipleFile(@Part("access_token") String accessToken,
                                            @PartMap Map<String, RequestBody> params);

}
