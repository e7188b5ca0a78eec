/*
 * Turns each request from the app into a network task, starts it in the background, and broadcasts
 * the outcome to registered listeners under an integer data-type code. Each public request method
 * builds its parameters through RequestUtils and wraps them in an anonymous task subclass. Both of
 * that subclass's callbacks, onFailed and onSucceed, call updateResult, and executeTask registers
 * the task with the shared RequestManager before starting it. updateResult calls every registered
 * listener with the code, the result object and a success flag, and a failure arrives as a
 * RemoteErrorData wrapping the exception. Callers learn outcomes only through DataUpdateListener,
 * so a listener added after a result was dispatched never sees that result.
 */
package com.ralsarex.mobile72.ah.hs.task;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.Consts;
import com.ralsarex.mobile72.ah.hs.data.Article;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.CommonRet;
import com.ralsarex.mobile72.ah.hs.data.Discuss;
import com.ralsarex.mobile72.ah.hs.data.ListAd;
import com.ralsarex.mobile72.ah.hs.data.ListAlbumResult;
import com.ralsarex.mobile72.ah.hs.data.ListArticle;
import com.ralsarex.mobile72.ah.hs.data.ListAuditorium;
import com.ralsarex.mobile72.ah.hs.data.ListBook;
import com.ralsarex.mobile72.ah.hs.data.ListCommentResult;
import com.ralsarex.mobile72.ah.hs.data.ListDiscussResult;
import com.ralsarex.mobile72.ah.hs.data.ListDiskRet;
import com.ralsarex.mobile72.ah.hs.data.ListForwardResult;
import com.ralsarex.mobile72.ah.hs.data.ListImageResult;
import com.ralsarex.mobile72.ah.hs.data.ListMMS;
import com.ralsarex.mobile72.ah.hs.data.ListMMSInfo;
import com.ralsarex.mobile72.ah.hs.data.ListSmsContact;
import com.ralsarex.mobile72.ah.hs.data.ListSmsResult;
import com.ralsarex.mobile72.ah.hs.data.ListTeacherClass;
import com.ralsarex.mobile72.ah.hs.data.ListTopInfo;
import com.ralsarex.mobile72.ah.hs.data.LoginResult;
import com.ralsarex.mobile72.ah.hs.data.MMSInfo;
import com.ralsarex.mobile72.ah.hs.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.hs.data.SmsCount;
import com.ralsarex.mobile72.ah.hs.data.TempInfo;
import com.ralsarex.mobile72.ah.hs.data.VersionInfo;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.BaseClazzWorkRequestTask;
import com.ralsarex.mobile72.ah.hs.task.network.ActionRegisterTask;
import com.ralsarex.mobile72.ah.hs.task.network.AddAlbumTask;
import com.ralsarex.mobile72.ah.hs.task.network.AddDiscussCommentFileTask;
import com.ralsarex.mobile72.ah.hs.task.network.AddDiscussCommentTask;
import com.ralsarex.mobile72.ah.hs.task.network.AddImageCommentTask;
import com.ralsarex.mobile72.ah.hs.task.network.AddTempToPrivateTask;
import com.ralsarex.mobile72.ah.hs.task.network.CanelGrowFavTask;
import com.ralsarex.mobile72.ah.hs.task.network.CheckUpdateTask;
import com.ralsarex.mobile72.ah.hs.task.network.CollectMMSTask;
import com.ralsarex.mobile72.ah.hs.task.network.DeleteAlbumImageTask;
import com.ralsarex.mobile72.ah.hs.task.network.DeleteAlbumTask;
import com.ralsarex.mobile72.ah.hs.task.network.DeleteDiscussTask;
import com.ralsarex.mobile72.ah.hs.task.network.DeleteTempFromPrivateTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetAdListTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetAlbumImagesTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetAlbumsTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetArticleListTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetArticleTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetAuditoriumProTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetAuditoriumTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetContactTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetDiscussCommentsTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetDiscussDetailTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetDiscussForwardsTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetDiscussListTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetFreeBookListTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetGrowUpFavTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetImageCommentsTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetNetDiskListTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetSMSCountTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetSmsHistoryListTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetSmsListTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetSmsTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetTeacherClassTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetTempPrivateTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetTempPublicTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetTopListTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetVCodeTask;
import com.ralsarex.mobile72.ah.hs.task.network.GrowUpEasyDetailTask;
import com.ralsarex.mobile72.ah.hs.task.network.GrowUpEasyFavListTask;
import com.ralsarex.mobile72.ah.hs.task.network.GrowUpEasyTask;
import com.ralsarex.mobile72.ah.hs.task.network.LoginTask;
import com.ralsarex.mobile72.ah.hs.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.hs.task.network.ResetPasswordTask;
import com.ralsarex.mobile72.ah.hs.task.network.SendSmsTask;
import com.ralsarex.mobile72.ah.hs.task.network.SendVoiceOrPicTask;
import com.ralsarex.mobile72.ah.hs.task.network.SetTellIsPublicTask;
import com.ralsarex.mobile72.ah.hs.task.network.UpdatePasswordTask;
import com.ralsarex.mobile72.ah.hs.task.network.UploadAvatarTask;
import com.ralsarex.mobile72.ah.hs.task.network.UploadDiscussImageTask;
import com.ralsarex.mobile72.ah.hs.task.network.UploadNetDiskFileTask;
import com.ralsarex.mobile72.ah.hs.task.network.UploadPhotoTask;
import com.ralsarex.mobile72.ah.hs.task.network.WriteDiscussFileTask;
import com.ralsarex.mobile72.ah.hs.task.network.WriteDiscussTask;
import com.ralsarex.mobile72.ah.hs.utils.SmsCountUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Task管理器
 */
public class TaskManager implements Consts.DATA_TYPE {
    /**
     * Every constructor call overwrites this, so getInstance returns whichever TaskManager was
     * created last, and null before any has been created.
     */
    private static TaskManager sInstance = null;
    /**
     * Membership follows equals and hashCode, so registering the same listener twice still gives
     * it one callback per result. Every read or write of the set holds the set's own monitor.
     */
    private Set<DataUpdateListener> mListeners = new HashSet<DataUpdateListener>();
    /**
     * Holds the asynchronous tasks started by executeTask, which is what lets stopTask and stopAll
     * reach them. Each TaskManager owns its own manager.
     */
    private RequestManager mManager = new RequestManager();

    /**
     * Publishes this object as the shared instance. A later construction replaces it for
     * getInstance callers, while this object keeps its own listeners and manager.
     */
    public TaskManager() {
        sInstance = this;
    }

    /**
     * Returns the same RequestManager that executeTask registers every asynchronous task with, so
     * callers act on the tasks started here.
     */
    public RequestManager getManager() {
        return mManager;
    }

    /**
     * dataType is the code the request method chose, such as LOGIN or GET_ALBUMS_MORE. result is
     * the parsed reply on success or a RemoteErrorData on failure, and succeeded tells which of
     * the two it is.
     */
    public static interface DataUpdateListener {
        void onUpdate(int dataType, BaseData result, boolean succeeded);
    }

    /**
     * Returns null until a TaskManager has been constructed, so code that may run before that
     * needs a null check.
     */
    public static TaskManager getInstance() {
        return sInstance;
    }

    /**
     * Passes the class to the manager unchanged. The tasks created in this class are anonymous
     * subclasses of the task classes they name, and the manager decides which running tasks match.
     */
    public <T extends IManageableTask> void stopTask(Class<T> clss) {
        mManager.stopTask(clss);
    }

    /**
     * Can also be called without any task, as getAVATAR_chage does, to push a result to the
     * listeners directly.
     */
    public void updateResult(int dataType, BaseData result, boolean succeeded) {
        // The lock is held for the whole dispatch, so a register or unregister call from another
        // thread waits until every listener has returned. Java monitors are reentrant, so a
        // listener may register or unregister from inside onUpdate on the same thread: the
        // dispatch walks a copy of the set, and every listener in it at the start gets the result.
        synchronized (mListeners) {
            Iterator<DataUpdateListener> it = new ArrayList<DataUpdateListener>(mListeners).iterator();
            while (it.hasNext()) {
                // Every listener receives the same result object, so a change one listener makes
                // to it is seen by the listeners after it. An exception thrown by a listener
                // leaves this loop, and the listeners after it do not get this result.
                it.next().onUpdate(dataType, result, succeeded);
            }
        }
    }

    /**
     * Both outcomes are reported as UPLOAD_AVATAR, the same code getAVATAR_chage sends, so a
     * listener cannot tell a real upload from that call.
     */
    public void uploadAvatarImage(String filename) {
        executeTask(true, new UploadAvatarTask(RequestUtils.createUploadAvatarParams(filename)) {
            @Override
            protected void onFailed(Exception ex) {
                // Wrapping the exception keeps the failure a BaseData, so the single listener
                // signature carries errors as well as replies. The same pattern is used by every
                // request method below.
                updateResult(UPLOAD_AVATAR, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(UPLOAD_AVATAR, result, true);
            }
        });
    }

    /**
     * The file, album id, caption, class id and user name all go into one request, and the outcome
     * is reported as UPLOAD_PHOTO, separate from the avatar code.
     */
    public void uploadPhotoImage(String filename, String albumId, String caption, String classid,
                                 String userName) {
        executeTask(
                true,
                new UploadPhotoTask(RequestUtils.createUploadPhotoParams(filename, albumId, caption,
                        classid, userName)) {

                    @Override
                    protected void onFailed(Exception ex) {
                        updateResult(UPLOAD_PHOTO, new RemoteErrorData(ex), false);
                    }

                    @Override
                    protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                        updateResult(UPLOAD_PHOTO, result, true);
                    }
                });
    }

    /**
     * Takes the set's lock, so a call from another thread during a dispatch waits until that
     * dispatch ends. The new listener first hears the result after that.
     */
    public void registerDataListener(DataUpdateListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added does nothing. Until a listener is removed, the set
     * keeps a reference to it.
     */
    public void unregisterDataListener(DataUpdateListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Only the manager's tasks are stopped, and registered listeners are left in place.
     */
    public void stopAll() {
        mManager.stopAll();
    }

    /**
     * On the synchronous path the task runs on the calling thread and the method returns the
     * task's own success flag. On the asynchronous path the method registers the task, starts it
     * and returns true at once, which means only that the task was started. Every request method
     * in this class passes true, so outcomes reach callers only through updateResult.
     */
    private <T> boolean executeTask(boolean isAsync, AbstractAsyncRequestTask<T> task) {
        if (!isAsync) {
            task.syncExecute();
            // This flag is read after syncExecute has returned, so it reflects the finished task.
            return task.isSucceed();
        }
        else {
            // The task is registered before execute, so the manager already holds it when it
            // starts, and a stopTask or stopAll issued right after this call can find it.
            mManager.manageTask(task);
            task.execute();
            return true;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // 新班级相关
    public void getTeacherClass() {
        // Sends no caller-supplied values, only what createGetTeacherClassParams builds, and
        // delivers a ListTeacherClass under GET_TEACHER_CLASS.
        executeTask(true, new GetTeacherClassTask(RequestUtils.createGetTeacherClassParams()) {

            @Override
            protected void onSucceed(ListTeacherClass result) {
                updateResult(GET_TEACHER_CLASS, result, true);
            }

            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_TEACHER_CLASS, new RemoteErrorData(ex), false);
            }
        });
    }


    // 执行网络任务
    private <T> boolean executeTask(boolean isAsync, BaseClazzWorkRequestTask<T> task) {
        // Java picks this overload when the task's static type is BaseClazzWorkRequestTask. Its
        // steps match the other overload, including returning true as soon as the task is started.
        if (!isAsync) {
            task.syncExecute();
            return task.isSucceed();
        }
        else {
            mManager.manageTask(task);
            task.execute();
            return true;
        }
    }

    /**
     * 登陆
     */
    public void login(String account, String password, long classid, String phoneModel,
                      String phoneVersion, String imei, String key) {
        // Packs the account, password, class id and device details into one request. Success
        // delivers a LoginResult under LOGIN, and failure delivers a RemoteErrorData under the
        // same code.
        executeTask(true, new LoginTask(RequestUtils.createLoginParams(account, password, classid, phoneModel,
                phoneVersion, imei, key)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(LOGIN, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(LoginResult result) {
                updateResult(LOGIN, result, true);
            }
        });
    }

    /**
     * 查询短信历史记录
     *
     * @param smsType
     *            短信类型
     * @param month
     *            月份
     */
    public void queryMsgHistory(int smsType, String month) {
        // Uses the two-argument createParams with only type and month, while getSmsList uses the
        // five-argument form with a page size and cursor. The result is reported as
        // QUERY_MSG_HISTORY.
        executeTask(true, new GetSmsTask(RequestUtils.createParams(smsType, month)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(QUERY_MSG_HISTORY, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(QUERY_MSG_HISTORY, result, true);
            }
        });
    }

    /**
     * 发起短信
     */
    public void sendSms(int smsType, long senderId, int receiverType, String receiverId,
                        String clazzId, long replySmsId, String sendTime, String content) {
        // The builder sets each field by name, so the order of this method's arguments need not
        // match the request layout. receiverType becomes the send mode, and receiverId and clazzId
        // are passed as the strings given.
        RequestUtils.SendSmsBuilder builder = new RequestUtils.SendSmsBuilder();
        builder.setSmsType(smsType)
                .setSenderId(senderId)
                .setSendMode(receiverType)
                .setReceiverIds(receiverId)
                .setReceivedClassIds(clazzId)
                .setReplyedSmsId(replySmsId)
                .setSendTime(sendTime)
                .setContent(content);
        // Reports under SEND_SMS on both paths, the same code as the Bundle overload.
        executeTask(true, new SendSmsTask(builder.build()) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(SEND_SMS, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(SEND_SMS, result, true);
            }
        });
    }

    /**
     * 发起短信
     *
     * @param params
     *            Bundle类型的请求参数
     */
    public void sendSms(Bundle params) {
        // For callers that already hold a prepared Bundle. It goes to SendSmsTask unchanged and is
        // reported as SEND_SMS, so a listener sees no difference from the field-by-field overload.
        executeTask(true, new SendSmsTask(params) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(SEND_SMS, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(SEND_SMS, result, true);
            }
        });

    }

    /**
     * 短信附加语音 及附加图片
     * */
    public void sendVoiceOrPic(int questType, long sendid, int receiverType, String receiverId,
                        String clazzId, String filename, int filetype, String fileUpload, int recordTime, String sendTime) {

        // Sends the attachment's name, file type, upload and recording time together with the
        // sender and receivers. It reports SEND_VOICE_OR_PIC rather than SEND_SMS, so text and
        // attachment sends can be told apart.
        executeTask(true, new SendVoiceOrPicTask(RequestUtils.createVoicePicParams(questType, sendid, receiverType, receiverId,
                clazzId, filename, filetype, fileUpload, recordTime, sendTime)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(SEND_VOICE_OR_PIC, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(SEND_VOICE_OR_PIC, result, true);
            }
        });
    }


    /**
     * 获得最新消息
     *
     * @param smsType
     *            短信类型
     * @param month
     *            月份
     * @param msgId
     *            信息id
     * @param queryKey
     *            查询关键字
     */
    public void getSmsList(int smsType, String month, long msgId, String queryKey) {
        // The page size is fixed at 25 whatever the caller wants. msgId and queryKey are passed
        // through unchanged, and the list is reported as GET_SMS_LIST.
        executeTask(true, new GetSmsListTask(RequestUtils.createParams(smsType, month, 25,
                msgId, queryKey)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_SMS_LIST, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(GET_SMS_LIST, result, true);
            }
        });
    }

    /**
     * 获得最新消息历史记录
     *
     * @param smsType
     *            短信类型
     * @param month
     *            月份
     * @param pages
     *            页码
     */
    public void getSmshistoryList(int smsType, String month, int pages, String id) {
        // Asks for 50 records per page, twice the 25 used by the other lists here, with pages as
        // the page number and id passed through.
        executeTask(true, new GetSmsHistoryListTask(RequestUtils.createhistoryParams(smsType, month, pages,
                50, id)) {
            @Override
            protected void onFailed(Exception ex) {
                // Both outcomes use the literal code 29 rather than a named constant, so listeners
                // have to compare against 29 to pick up this history list.
                updateResult(29, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(29, result, true);
            }
        });
    }

    /**
     * 获取发送短信的联系人或班级
     */
    public void getSmsContact(int type, int groupType, long groupId) {
        // type, groupType and groupId go straight into the request, and the contacts arrive as a
        // ListSmsContact under GET_SMS_CONTACT.
        executeTask(true, new GetContactTask(
                RequestUtils.createGetSmsContactParams(type, groupType, groupId)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_SMS_CONTACT, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListSmsContact result) {
                updateResult(GET_SMS_CONTACT, result, true);
            }
        });
    }

    /**
     * 获取重设密码验证码
     */
    public void getVCode(String username) {
        // Only the user name is sent, and the reply is reported as GET_VCODE. resetPassword later
        // takes the verification code as its vcode argument.
        executeTask(true, new GetVCodeTask(RequestUtils.createVCodeParams(username)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_VCODE, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(GET_VCODE, result, true);
            }
        });
    }

    /**
     * 使用验证码重设密码
     */
    public void resetPassword(String account, int accountType, String vcode, String pwd) {
        // Sends the account, its type, the verification code and the new password in one request,
        // and reports RESET_PASSWORD.
        executeTask(true, new ResetPasswordTask(RequestUtils.createResetPwdParams(account,
                accountType, vcode, pwd)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(RESET_PASSWORD, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(RESET_PASSWORD, result, true);
            }
        });
    }

    /**
     * 修改密码
     */
    public void updatePassword(String oldPwd, String newPwd) {
        // Sends the old and new password together. The old one is not checked here, and the
        // outcome is reported as UPDATE_PASSWORD.
        executeTask(true, new UpdatePasswordTask(RequestUtils.createUpdatePwdParams(oldPwd, newPwd)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(UPDATE_PASSWORD, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(UPDATE_PASSWORD, result, true);
            }
        });
    }

    // ////班级动态
    public void getDiscusses(long classId) {
        // Loads the first page with cursor 0 and 25 items. For example, classId 7 sends (7, 0, 25)
        // and is reported as GET_DISCUSSES, while getDiscussesMore(7, 120) sends (7, 120, 25) as
        // GET_DISCUSSES_MORE, so a listener can replace its list on the first code and append on
        // the second.
        executeTask(true, new GetDiscussListTask(RequestUtils.createGetDiscussListParams(classId, 0,
                25)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_DISCUSSES, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListDiscussResult result) {
                updateResult(GET_DISCUSSES, result, true);
            }
        });
    }

    /**
     * 获取更多班级动态
     *
     * @param classId
     * @param lastDiscussId 已显示的班级动态最小id
     */
    public void getDiscussesMore(long classId, long lastDiscussId) {
        // lastDiscussId takes the place of the 0 cursor used by getDiscusses, and the page size
        // stays at 25.
        executeTask(true, new GetDiscussListTask(RequestUtils.createGetDiscussListParams(classId,
                lastDiscussId, 25)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_DISCUSSES_MORE, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListDiscussResult result) {
                updateResult(GET_DISCUSSES_MORE, result, true);
            }
        });
    }

    /**
     * 获取班级动态详情
     * */
    public void getDiscussDetail(long discussId) {
        // Delivers a single Discuss object rather than a list, under GET_DISCUSS_DETAIL.
        executeTask(true, new GetDiscussDetailTask(RequestUtils.createGetDiscussDetailParams(
            discussId)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_DISCUSS_DETAIL, new RemoteErrorData(ex),
                        false);
            }

            @Override
            protected void onSucceed(Discuss result) {
                updateResult(GET_DISCUSS_DETAIL, result, true);
            }
        });
    }

    /**
     * 获取班级动态评论
     * */
    public void getDiscussComments(long discussId) {
        // Loads the first 25 comments with cursor 0. getDiscussCommentsMore continues from a
        // smallest id under its own code.
        executeTask(true, new GetDiscussCommentsTask(RequestUtils.createGetDiscussComments(
                discussId, 0, 25)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_DISCUSS_COMMENTS, new RemoteErrorData(ex),
                        false);
            }

            @Override
            protected void onSucceed(ListCommentResult result) {
                updateResult(GET_DISCUSS_COMMENTS, result, true);
            }
        });
    }

    /**
     * 获取班级动态转发
     * */
    public void getDiscussForwards(long discussId) {
        // Forwards use the same paging shape as comments, cursor 0 and 25 items, but are parsed as
        // a ListForwardResult under GET_DISCUSS_FORWARDS.
        executeTask(true, new GetDiscussForwardsTask(RequestUtils.createGetDiscussForwards(
                discussId, 0, 25)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_DISCUSS_FORWARDS, new RemoteErrorData(ex),
                        false);
            }

            @Override
            protected void onSucceed(ListForwardResult result) {
                updateResult(GET_DISCUSS_FORWARDS, result, true);
            }
        });
    }

    /**
     * 获取更多班级动态评论
     */
    public void getDiscussCommentsMore(long discussId, long minId) {
        // minId is the smallest comment id on screen. The result is reported as
        // GET_DISCUSS_COMMENTS_MORE so it can be appended rather than replacing the first page.
        executeTask(true, new GetDiscussCommentsTask(RequestUtils.createGetDiscussComments(
                discussId, minId, 25)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_DISCUSS_COMMENTS_MORE, new RemoteErrorData(ex),
                        false);
            }

            @Override
            protected void onSucceed(ListCommentResult result) {
                updateResult(GET_DISCUSS_COMMENTS_MORE, result, true);
            }
        });
    }

    /**
     * 添加班级动态评论
     *
     * @param forwardFlag
     *            转发标识
     */
    public void addDiscussComment(long discussId, String comment, String accountName, long classid,
                                  int forwardFlag) {
        // forwardFlag is passed through unchanged together with the comment text, author name and
        // class id.
        executeTask(
                true,
                new AddDiscussCommentTask(RequestUtils.createAddDiscussComment(discussId, comment,
                        accountName, classid, forwardFlag)) {
                    @Override
                    protected void onFailed(Exception ex) {
                        updateResult(ADD_DISCUSS_COMMENT, new RemoteErrorData(ex),
                                false);
                    }

                    @Override
                    protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                        updateResult(ADD_DISCUSS_COMMENT, result, true);
                    }
                });
    }

    /**
     * Takes the same fields as addDiscussComment plus a file name and type. Both methods report
     * ADD_DISCUSS_COMMENT, so a listener cannot tell from the code which method produced the
     * result.
     */
    public void addDiscussCommentFile(long discussId, String comment, String accountName,
                                  long classid,
                                  int forwardFlag, int type,String filename) {
        executeTask(
                true,
                new AddDiscussCommentFileTask(RequestUtils.createAddDiscussCommentFile(discussId, comment,
                        accountName, classid, forwardFlag,type,filename)) {
                    @Override
                    protected void onFailed(Exception ex) {
                        updateResult(ADD_DISCUSS_COMMENT, new RemoteErrorData(ex),
                                false);
                    }

                    @Override
                    protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                        updateResult(ADD_DISCUSS_COMMENT, result, true);
                    }
                });
    }


    /**
     * 发表班级动态
     *
     * @param content
     * @param forwardId
     *            被转发班级动态id
     * @param imgFile
     *            发表班级动态的相关图片
     **/
    public void writeDiscuss(String content, long classId, String imgFile, long forwardId,
                             String accountName) {
        // Sends the text, class id, image file, forwarded post id and author name in one request,
        // and reports WRITE_DISCUSS.
        executeTask(true,
                new WriteDiscussTask(RequestUtils.createWriteDiscussParams(content, classId,
                        imgFile, forwardId, accountName)) {
                    @Override
                    protected void onFailed(Exception ex) {
                        updateResult(WRITE_DISCUSS, new RemoteErrorData(ex), false);
                    }

                    @Override
                    protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                        updateResult(WRITE_DISCUSS, result, true);
                    }
                });
    }
    /**
     * 发表班级动态语音及图片
     *
     * @param fileUpload
     *            上传的文件
     * @param forwardId
     *            被转发班级动态id
     * @param filename
     *            文件名
     **/
    public void wirteDiscussFile(String fileUpload, long classId, String filename, long forwardId,int type,
                             String accountName) {
        // Differs from writeDiscuss by taking an upload, its file name and a type, and by
        // reporting WRITE_DISCUSS_FILE, so the two kinds of post are told apart by code.
        executeTask(true,
                new WriteDiscussFileTask(RequestUtils.createWriteDiscussFileParams(fileUpload, classId,
                        filename, forwardId,type, accountName)) {
                    @Override
                    protected void onFailed(Exception ex) {
                        updateResult(WRITE_DISCUSS_FILE, new RemoteErrorData(ex), false);
                    }

                    @Override
                    protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                        updateResult(WRITE_DISCUSS_FILE, result, true);
                    }
                });
    }

    /**
     * 删除班级动态
     * */
    public void deteteDiscuss(long discussId){
        // Only the id is sent, and the outcome is reported as DELETE_DISCUSS. Nothing in this
        // class reloads the list afterwards.
        executeTask(true,new DeleteDiscussTask(RequestUtils.deleteDiscussParams(discussId)){
            @Override
            protected void onFailed(Exception ex) {
                updateResult(DELETE_DISCUSS, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(DELETE_DISCUSS, result, true);
            }
        });
    }

    /**
     * 上传班级动态中的图片
     *
     * @param filePath
     *            图片路径名
     * @param classId
     *            班级id
     * */
    public void uploadDiscussImage(String filePath, long classId) {
        // Sends the image path and class id, and reports UPLOAD_DISCUSS_IMAGE, separate from the
        // UPLOAD_PHOTO code used for album photos.
        executeTask(true,
                new UploadDiscussImageTask(RequestUtils.createUploadDiscussImageParams(filePath,
                        classId)) {
                    @Override
                    protected void onFailed(Exception ex) {
                        updateResult(UPLOAD_DISCUSS_IMAGE, new RemoteErrorData(ex),
                                false);
                    }

                    @Override
                    protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                        updateResult(UPLOAD_DISCUSS_IMAGE, result, true);
                    }
                });
    }

    /**
     * 获取班级第一页相册列表
     *
     * @param classId
     *            班级id
     */
    public void getAlbumes(long classId) {
        // Loads the first page of albums with cursor 0 and 25 items, reported as GET_ALBUMS.
        executeTask(true, new GetAlbumsTask(
                RequestUtils.createGetAlbumsParams(classId, 0, 25)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_ALBUMS, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListAlbumResult result) {
                updateResult(GET_ALBUMS, result, true);
            }
        });

    }

    /**
     * 获取更多班级相册列表
     *
     * @param classId
     *            班级id
     * @param lastAlbumId
     *            已显示的相册列表中最小的相册id
     * */
    public void getAlbumesMore(long classId, long lastAlbumId) {
        // lastAlbumId replaces the 0 cursor. The result is reported as GET_ALBUMS_MORE so
        // listeners append it to the first page.
        executeTask(true,
                new GetAlbumsTask(RequestUtils.createGetAlbumsParams(classId, lastAlbumId, 25)) {
                    @Override
                    protected void onFailed(Exception ex) {
                        updateResult(GET_ALBUMS_MORE, new RemoteErrorData(ex), false);
                    }

                    @Override
                    protected void onSucceed(ListAlbumResult result) {
                        updateResult(GET_ALBUMS_MORE, result, true);
                    }
                });
    }

    /**
     * 查看班级相册中的图片
     *
     * @param classId
     *            班级id
     * @param albumId
     *            相册id
     * */
    public void getAlbumImages(long classId, long albumId) {
        // Loads the images of one album, first page, with cursor 0 and 25 items, reported as
        // GET_ALBUM_IMAGES.
        executeTask(true, new GetAlbumImagesTask(RequestUtils.createGetAlbumImagesParams(classId,
                albumId, 0, 25)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_ALBUM_IMAGES, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListImageResult result) {
                updateResult(GET_ALBUM_IMAGES, result, true);
            }
        });
    }

    /**
     * 查看更多班级相册中的图片
     *
     * @param classId
     *            班级id
     * @param albumId
     *            相册id
     * @param lastImageId
     *            已显示的图片列表中最小的图片id
     * */
    public void getAlbumImagesMore(long classId, long albumId, long lastImageId) {
        // lastImageId continues from the smallest image shown, with the same 25-item page size,
        // reported as GET_ALBUM_IMAGES_MORE.
        executeTask(true, new GetAlbumImagesTask(RequestUtils.createGetAlbumImagesParams(classId,
                albumId, lastImageId, 25)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_ALBUM_IMAGES_MORE, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListImageResult result) {
                updateResult(GET_ALBUM_IMAGES_MORE, result, true);
            }
        });
    }

    /**
     * 删除班级相册中的图片
     * */
    public void deleteAlbumImage(long albumId,long imgID,long classid) {
        // Needs the album, image and class ids, all as longs here, while deleltAlbum takes its ids
        // as strings.
        executeTask(true, new DeleteAlbumImageTask(RequestUtils.createDeleteAlbumImageParams(
                albumId, imgID,classid)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(DELETE_ALBUM_IMAGE, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(DELETE_ALBUM_IMAGE, result, true);
            }
        });
    }


    /**
     * 创建班级相册
     * */
    public void createAlbum(String albumName, long clazzId, String time) {
        // time is sent as the string the caller gives, with no formatting here, and the outcome is
        // reported as CREATE_ALBUM.
        executeTask(true, new AddAlbumTask(RequestUtils.createAddAlbumParams(albumName, clazzId,
                time)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(CREATE_ALBUM, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(CREATE_ALBUM, result, true);
            }
        });
    }

    /**
     * 删除相册
     * */
    public void deleltAlbum(String albumId,String classid) {
        // The album and class ids are strings and pass straight to the parameter builder. The
        // outcome is reported as DELETE_ALBUM.
        executeTask(true, new DeleteAlbumTask(RequestUtils.createDelAlbumParams(albumId,classid)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(DELETE_ALBUM, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(DELETE_ALBUM, result, true);
            }
        });
    }

    /**
     * 获取班级相册中图片的评论
     *
     * @param imageId
     *            相册图片id
     * @param albumId
     *            相册id
     * */
    public void getImageComments(long imageId, long albumId) {
        // Loads the first 25 comments of an image with cursor 0. Both the image id and the album
        // id go into the request.
        executeTask(true, new GetImageCommentsTask(RequestUtils.createGetImageCommentsParams(
                imageId, albumId, 0, 25)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_IMAGE_COMMENTS, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListCommentResult result) {
                updateResult(GET_IMAGE_COMMENTS, result, true);
            }
        });
    }

    /**
     * 获取更多班级相册中图片的评论
     *
     * @param imageId
     *            相册图片id
     * @param albumId
     *            相册id
     * @param minId
     *            已显示评论中最小的id
     * */
    public void getImageCommentsMore(long imageId, long albumId, long minId) {
        // Same request as getImageComments with minId as the cursor, reported as
        // GET_IMAGE_COMMENTS_MORE so the page is appended.
        executeTask(true, new GetImageCommentsTask(RequestUtils.createGetImageCommentsParams(
                imageId, albumId, minId, 25)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_IMAGE_COMMENTS_MORE, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListCommentResult result) {
                updateResult(GET_IMAGE_COMMENTS_MORE, result, true);
            }
        });
    }

    /**
     * 添加相册图片评论
     *
     * @param albumImageId
     *            相册图片id
     * @param content
     * @param accountName
     * */
    public void addImageComment(long albumImageId, String content, String accountName) {
        // Only the image id, text and author name are sent, with no album id, unlike the
        // comment-reading methods above.
        executeTask(true,
                new AddImageCommentTask(RequestUtils.createAddImageCommentParams(albumImageId,
                        content, accountName)) {
                    @Override
                    protected void onFailed(Exception ex) {
                        updateResult(ADD_IMAGE_COMMENT, new RemoteErrorData(ex),
                                false);
                    }

                    @Override
                    protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                        updateResult(ADD_IMAGE_COMMENT, result, true);
                    }
                });
    }

    /**
     * 检测更新的方法
     * */
    public void checkVersionInfo(String strinfo) {
        // strinfo is handed to the update-check parameters unchanged, and the reply is parsed as
        // VersionInfo under CHECK_VERSION.
        executeTask(true, new CheckUpdateTask(RequestUtils.createCheckUpdateParams(strinfo)) {

            @Override
            protected void onFailed(Exception ex) {
                updateResult(CHECK_VERSION, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(VersionInfo result) {
                updateResult(CHECK_VERSION, result, true);
            }
        });
    }

    /**
     * 获取个人收藏的短信
     * */
    public void getPrivateTempList(String userid, int pagerRecordCount, int currentPage) {
        // Pages by number rather than by id: pagerRecordCount items from page currentPage. The
        // result is a CommonRet wrapping a list of TempInfo under GET_TEMP_LIST.
        executeTask(true,
                new GetTempPrivateTask(RequestUtils.getPrivateTemp(userid, pagerRecordCount, currentPage)) {
                    @Override
                    protected void onFailed(Exception ex) {
                        updateResult(GET_TEMP_LIST, new RemoteErrorData(ex), false);
                    }

                    @Override
                    protected void onSucceed(CommonRet<List<TempInfo>> result) {
                        updateResult(GET_TEMP_LIST, result, true);
                    }
                });
    }

    /**
     * 获取公共短信模板
     * */
    public void getPublicTempList(int pagerRecordCount, int currentPage) {
        // Reported as code 95, apart from getPrivateTempList's 76, so a listener knows which list
        // arrived.
        executeTask(true,
                new GetTempPublicTask(RequestUtils.getPublicTemp(pagerRecordCount, currentPage)) {

                    @Override
                    protected void onFailed(Exception ex) {
                        updateResult(95, new RemoteErrorData(ex), false);
                    }

                    // Carries the same CommonRet of TempInfo type as the private list, so the code
                    // is the only thing that separates the two.
                    @Override
                    protected void onSucceed(CommonRet<List<TempInfo>> result) {
                        updateResult(95, result, true);
                    }
                });
    }

    /**
     * 收藏短信
     * */
    public void addTempToPrivate(String userId, String msgId) {
        // Both ids are strings and go straight into the request. The outcome is reported as
        // ADD_TEMP_TO_PRIVATE.
        executeTask(true,
                new AddTempToPrivateTask(RequestUtils.addPrivateTemp(userId, msgId)) {

                    @Override
                    protected void onFailed(Exception ex) {
                        updateResult(ADD_TEMP_TO_PRIVATE, new RemoteErrorData(ex),
                                false);
                    }

                    @Override
                    protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                        updateResult(ADD_TEMP_TO_PRIVATE, result, true);
                    }
                });
    }

    /**
     * 从个人收藏里删除短信
     * */
    public void deleteTempFromPrivate(String userId, String msgId) {
        // Takes the same two ids as addTempToPrivate and reports DELETE_TEMP_FROM_PRIVATE.
        executeTask(true,
                new DeleteTempFromPrivateTask(RequestUtils.deletePrivateTemp(userId, msgId)) {
                    @Override
                    protected void onFailed(Exception ex) {
                        updateResult(DELETE_TEMP_FROM_PRIVATE, new RemoteErrorData(
                                ex), false);
                    }

                    @Override
                    protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                        updateResult(DELETE_TEMP_FROM_PRIVATE, result, true);
                    }
                });
    }

    /**
     * 获取个人账户短信数
     **/
    public void getsmsCount(int accountType, final SmsCountUtils util,
                            final String accountName,final String month) {
        // Starts from an empty Bundle and gives accountType to the task constructor instead of
        // going through RequestUtils. accountName and month are therefore not sent with the
        // request; they only label the count stored in util.
        executeTask(true, new GetSMSCountTask(accountType, new Bundle()) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_SMS_COUNT, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(SmsCount result) {
                // The count is stored in util before the listeners hear of it, so a listener that
                // reads util inside onUpdate already sees the new value. On failure, util is left
                // unchanged.
                util.setCountLasted(false, accountName,month, result);
                updateResult(GET_SMS_COUNT, result, true);
            }
        });
    }

    // 返回头像修改成功标识符
    public void getAVATAR_chage() {
        // Makes no request. Listeners get a fresh, empty Result with succeeded true under
        // UPLOAD_AVATAR, exactly as if an upload had just finished.
        updateResult(UPLOAD_AVATAR, new com.ralsarex.mobile72.ah.hs.data.Result(), true);
    }

    // 获取免费书籍列表
    public void getFreeBookList(int currentPage, int pagerSize, String subject) {
        // Pages by page number and size, with subject as a filter passed through unchanged. The
        // list arrives as a ListBook under GET_FREE_BOOK_LIST.
        executeTask(true, new GetFreeBookListTask(RequestUtils.createFreeBookParams(currentPage,
                pagerSize, subject)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_FREE_BOOK_LIST, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListBook result) {
                updateResult(GET_FREE_BOOK_LIST, result, true);
            }
        });
    }

    // 成长足迹列表
    public void queryGrowList(int cityNo, String month) {
        // cityNo and month go into the request, and the reply is parsed as a ListMMS under
        // QUERY_GROW_LIST.
        executeTask(true, new GrowUpEasyTask(RequestUtils.createGrowListParams(cityNo, month)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(QUERY_GROW_LIST, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListMMS result) {
                updateResult(QUERY_GROW_LIST, result, true);
            }
        });
    }

    // 查询足迹详情
    public void queryGrowDetail(String talks_id) {
        // A single id string selects the entry, and the reply is a ListMMSInfo under
        // QUERY_GROW_DETAIL.
        executeTask(true, new GrowUpEasyDetailTask(RequestUtils.createGrowDetailParams(talks_id)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(QUERY_GROW_DETAIL, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListMMSInfo result) {
                updateResult(QUERY_GROW_DETAIL, result, true);
            }
        });
    }

    // 收藏足迹
    public void growFav(MMSInfo fav) {
        // RequestUtils turns the whole MMSInfo into request parameters, and the outcome is
        // reported as GROW_FAV.
        executeTask(true, new CollectMMSTask(RequestUtils.createGrowFav(fav)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GROW_FAV, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(GROW_FAV, result, true);
            }
        });
    }

    // 收藏足迹列表
    public void getGrowFavList(int currentPage, int pageSize) {
        // Pages by number and size, and delivers a ListMMSInfo, the same type as queryGrowDetail,
        // under GET_GROW_FAV_LIST.
        executeTask(true,
                new GrowUpEasyFavListTask(RequestUtils.createGetGrowFavListParams(currentPage,
                        pageSize)) {
                    @Override
                    protected void onFailed(Exception ex) {
                        updateResult(GET_GROW_FAV_LIST, new RemoteErrorData(ex), false);
                    }

                    @Override
                    protected void onSucceed(ListMMSInfo result) {
                        updateResult(GET_GROW_FAV_LIST, result, true);
                    }
                });
    }

    // 查询足迹收藏详情
    public void getGrowFav(String fav_id) {
        // Delivers one MMSInfo, the same type growFav sends, under GET_GROW_FAV.
        executeTask(true, new GetGrowUpFavTask(RequestUtils.createGetGrowFav(fav_id)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_GROW_FAV, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(MMSInfo result) {
                updateResult(GET_GROW_FAV, result, true);
            }
        });
    }

    // 取消收藏
    public void canelGrowFav(String ttid) {
        // ttid selects the favourite to cancel, and the outcome is reported as CANCEL_GROW_FAV.
        executeTask(true, new CanelGrowFavTask(RequestUtils.createCanelGrowFav(ttid)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(CANCEL_GROW_FAV, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(CANCEL_GROW_FAV, result, true);
            }
        });
    }

    // 课程列表
    public void getAuditorium(int pages, int page_size) {
        // This method and getAuditoriumPro both parse ListAuditorium, so only the codes
        // GET_AUDITORIUM and GET_AUDITORIUM_PRO keep the two lists apart for a listener.
        executeTask(true, new GetAuditoriumTask(RequestUtils.createAuditoriumParams(pages,
                page_size)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_AUDITORIUM, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListAuditorium result) {
                updateResult(GET_AUDITORIUM, result, true);
            }
        });
    }

    // 课程Professional
    public void getAuditoriumPro(String id, int pages, int page_size) {
        // Adds an id string in front of the same page and page size arguments that getAuditorium
        // takes.
        executeTask(true, new GetAuditoriumProTask(RequestUtils.createAuditoriumProParams(id,
                pages, page_size)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_AUDITORIUM_PRO, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListAuditorium result) {
                updateResult(GET_AUDITORIUM_PRO, result, true);
            }
        });
    }

    // 获取广告列表
    public void getAdList() {
        // Takes no caller arguments, and the ads arrive as a ListAd under GET_AD_LIST.
        executeTask(true, new GetAdListTask(RequestUtils.createAdParams()) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_AD_LIST, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListAd result) {
                updateResult(GET_AD_LIST, result, true);
            }
        });
    }

    // 获取文章列表
    public void getArticleList(int topNo, int cityNo, int pages, int pageSize) {
        // topNo and cityNo select the articles, and pages and pageSize page through them. The
        // result is reported as GET_ARTICLE_LIST.
        executeTask(true, new GetArticleListTask(RequestUtils.createArticleListParams(topNo,
                cityNo, pages, pageSize)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_ARTICLE_LIST, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListArticle result) {
                updateResult(GET_ARTICLE_LIST, result, true);
            }
        });
    }

    // 根据文章id获取文章特定内容
    public void getArticle(String article_id) {
        // Loads one article by its string id, parsed as an Article under GET_ARTICLE.
        executeTask(true, new GetArticleTask(RequestUtils.createArticleParams(article_id)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_ARTICLE, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(Article result) {
                updateResult(GET_ARTICLE, result, true);
            }
        });
    }

    // 获取栏目列表
    public void getTopList(int pages, int page_size) {
        // Pages by number and size, and delivers a ListTopInfo under GET_TOP_LIST.
        executeTask(true, new GetTopListTask(RequestUtils.createTopListParams(pages, page_size)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_TOP_LIST, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListTopInfo result) {
                updateResult(GET_TOP_LIST, result, true);
            }
        });
    }

    /**
     * 获取网盘列表
     *
     * @param clazzId
     *            班级id
     * @param dirId
     *            目录id
     * @param pageSize
     *            每页加载数目
     */
    public void getNetDiskList(String clazzId, long dirId, int pageSize) {
        // Builds the class-share parameters from the class id, directory id and page size, then
        // uses the same private request path and GET_NET_DISK_LIST code as the folder listing.
        getNetDiskList(RequestUtils.createNetDiskParams(clazzId, dirId, pageSize));
    }

    /**
     * 获取个人网盘文件夹的文件列表，与班级共享一样报告为55
     *
     * @param folderId
     *            文件夹id
     * @param fileId
     *            上一页最后一个文件的id，0为第一页
     */
    public void getNetDiskFolderList(int folderId, long fileId) {
        // Both ids are turned into strings before the builder sees them; for example, folder 3 and
        // file 0 become "3" and "0".
        getNetDiskList(RequestUtils.createGetNetDiskListParams(String.valueOf(folderId), String.valueOf(fileId)));
    }

    /**
     * The one request path for both disk listings. Whichever Bundle comes in, the result is a
     * ListDiskRet under GET_NET_DISK_LIST, so a listener needs its own state to know which listing
     * it asked for.
     */
    private void getNetDiskList(Bundle params) {
        executeTask(true, new GetNetDiskListTask(params) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(GET_NET_DISK_LIST, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(ListDiskRet result) {
                updateResult(GET_NET_DISK_LIST, result, true);
            }
        });
    }

    /**
     * 上传文件到网盘
     *
     * @param filePath
     *            文件路径
     * @param clazzId
     *            班级id
     * @param name
     *            名称
     * */
    public void uploadNetDiskFile(String filePath, String clazzId, String name) {
        // Sends the local path, class id and display name together, and reports
        // UPLOAD_NET_DISK_FILE.
        executeTask(true, new UploadNetDiskFileTask(RequestUtils.createUploadFileNetDiskParams(
                filePath, clazzId, name)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(UPLOAD_NET_DISK_FILE, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(UPLOAD_NET_DISK_FILE, result, true);
            }
        });
    }

    /**
     * 说两句
     * */
    public void setTellIsPulbic(int visible){
        // visible is sent as the int given, with no checking here, and the outcome is reported as
        // SET_TEL_IS_PUBLIC.
        executeTask(true, new SetTellIsPublicTask(RequestUtils.createTellPublicParams(visible)) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(SET_TEL_IS_PUBLIC, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(SET_TEL_IS_PUBLIC, result, true);
            }
        });
    }

    /**
     * 注冊信息
     * */
    public void actionRegisterInfo(int round,String city,String username, int sex, String num, String schoolName
    ,String tel,String address
    ){
        // All eight registration fields go into one request in the order given, and the outcome is
        // reported as ACTION_REGISTER.
        executeTask(true, new ActionRegisterTask(RequestUtils.createRegisterInfoParams(
                round,
                city,
                username, sex, num,
                schoolName, tel,
                address
        )) {
            @Override
            protected void onFailed(Exception ex) {
                updateResult(ACTION_REGISTER, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                updateResult(ACTION_REGISTER, result, true);
            }
        });
    }

}
