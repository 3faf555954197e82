/*
 * Keeps every backend endpoint as a public static String built by appending a path to base. base
 * comes from the system property fighttv.base and falls back to a built-in address when the
 * property is unset. All the other fields are computed once during class initialization, so
 * assigning base afterwards changes none of them. Because the fields are not final, any one of
 * them can also be reassigned on its own.
 */
package com.elrino.fighttv;

public class URLUtils {

    /**
     * Most paths are appended with no separator, so base must end in a slash. A base ending in "/"
     * plus "userApi/login" yields ".../userApi/login", while a base without the slash would run
     * the host straight into the path.
     */
    public static String base = System.getProperty("fighttv.base", "https://media-backend.example/");

    public static String login = base + "userApi/login";
    public static String register = base + "userApi/register";
    public static String forgot_password = base + "userApi/forgotpassword";
    public static String profile_update = base + "userApi/updateProfile";
    public static String change_Password = base + "userApi/changePassword";
    public static String categories = base + "userApi/categories";
    public static String logout = base + "userApi/logout";
    public static String home = base + "userApi/home";
    public static String categoryVideos = base + "userApi/categoryVideos";
    public static String getWishlist = base + "userApi/getWishlist";
    public static String deleteWishlist = base + "userApi/deleteWishlist";
    public static String addWishlist = base + "userApi/addWishlist";
    public static String getHistory = base + "userApi/getHistory";
    public static String deleteHistory = base + "userApi/deleteHistory";
    public static String singleVideo = base + "userApi/singleVideo";
    public static String userRating = base + "userApi/userRating";
    public static String searchVideo = base+ "userApi/apiSearchVideo";
    public static String deleteAccount = base + "userApi/deleteAccount";
    public static String subCategoryVideos = base + "userApi/keyBasedDetails";
    public static String videoCompletedAPI = base+"userApi/oncomplete/video";
    public static String continueWatcing = base + "userApi/save/watching/video";
    public static String settings = base + "userApi/settings";
    public static String viewPlans = base + "userApi/subscription_plans";
    public static String myPlans = base + "userApi/subscribedPlans";
    public static String stripePayment = base + "userApi/stripe_payment";
    public static String paypalPayment = base + "userApi/pay_now";
    /**
     * These payment and cancellation paths start with "/" and skip the userApi/ segment, unlike
     * most entries. visaCardUrl and idealUrl resolve to the same address, as do the two PPV
     * entries below.
     */
    public static String visaCardUrl = base + "/start_transaction";
    public static String incassoUrl = base + "/start_mandate";
    public static String idealUrl = base + "/start_transaction";
    public static String visaCardUrlPPV = base + "/start_transaction_ppv";
    public static String idealUrlPPV = base + "/start_transaction_ppv";
    public static String likeVideos = base + "userApi/like_video";
    public static String disLikeVideos = base + "userApi/dis_like_video";
    /**
     * SubscriptionAdapter's CancelSubscription posts to this address with a JSON body of user_id,
     * plan_id and device_type.
     */
    public static String cancelSubscription = base + "/cancelSubscription";
    public static String videoStats = base + "userApi/save/view/count";
    public static String Analytics_api = base + "userApi/analyticsParameters";
    public static String Paytm_url = base + "mobilePaytmPayment";
    public static String Billing_details_url = base + "userApi/user_payments";
    public static String Android_vesion_url = base + "userApi/platformVersion";
    public static String channels_api = base + "userApi/channels";
    public static String FeedbackApi = base+"userApi/user_feedback";
    public static String AutheticateApi = base+ "userApi/metero_login_token";
    public static String DEMO_USER_URL = base + "userApi/demo_user";
    public static String series = base + "userApi/series";
    public static String season = base + "userApi/season";
    public static String seasonvideos = base + "userApi/series/videos";
    public static String ppvApi = base +"userApi/ppv";
    public static String moreLikeThis = base + "userApi/more_like_videos";
    public static String seasons = base + "userApi/genres/videos";
    public static String apiSearch= base + "userApi/searchMobVideos";
    public static String getLanguages = base + "userApi/content_languages";
    public static String getChannelInfo = base + "userApi/content/channel";
    public static String getSubChannelVideos = base + "userApi/sub_content_channel/videos";
    public static String subscribeChannel = base+"userApi/subscribe_channel";
    public static String getSubScriptionStatus = base+"userApi/channel_subscribe/status";
    public static String searchAllApi = base+"userApi/searchall";
    public static String fcmToken = base+"userApi/fcm_device_token";


}
