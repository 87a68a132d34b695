/*
 * Exposes the signed-in user's profile, topic following, push registration, email verification and
 * password calls on UserService. Each call wraps the caller's callback with createCallback. Only
 * fetchMe returns the request id of the callback it built.
 */
package com.ellenor.allklips.common.api;

import com.ellenor.allklips.common.remote.service.UserService;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.api.manager.ProfileUpdate;
import com.ellenor.allklips.common.model.PasswordChange;
import com.ellenor.allklips.common.model.RegistrationInfo;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.util.ArrayUtils;

import retrofit.client.Response;

@ApiService(apiType=UserService.class)
public class UserRepository extends BaseApi<UserService> {
  public UserRepository(UserService api) {
    super(api);
  }
  
  public final int fetchMe(final ListCallback<User> after) {
    final ApiCallback cb = createCallback(after);
    api.getMe(cb);
    return cb.requestId;
  }

  public final void followTopic(String topicId, final ListCallback<Response> after) {
    api.followTopic(topicId, createCallback(after));
  }
  
  public final void followTopics(String[] topicIds, final ListCallback<Response> after) {
    // Ids are joined with commas into the single topics query value; for example {"a","b"} becomes
    // "a,b".
    String ids = ArrayUtils.join(topicIds, ",");
    api.followTopics(ids, createCallback(after));
  }
  
  public final void unfollowTopic(String topicId, final ListCallback<Response> after) {
    api.unfollowTopic(topicId, createCallback(after));
  }
  
  public final void updateMe(ProfileUpdate changes, final ListCallback<User> after) {
    api.updateMe(changes, createCallback(after));
  }
  
  public final void getUser(String userId, final ListCallback<User> after) {
    api.getUser(userId, createCallback(after));
  }
  
  public final void registerAndroidPlatform(String pushToken, final ListCallback<Response> after) {
    // Register and remove wrap the push token the same way, so both send identical bodies.
    RegistrationInfo info = new RegistrationInfo(pushToken);
    api.registerAndroidPlatform(info, createCallback(after));
  }
  
  public final void removeAndroidPlatform(String pushToken, final ListCallback<Response> after) {
    RegistrationInfo info = new RegistrationInfo(pushToken);
    api.removeAndroidPlatform(info, createCallback(after));
  }
  
  public final void verifyEmail(final ListCallback<Response> after) {
    api.verifyEmail(createCallback(after));
  }
  
  public final void changePassword(String oldPassword, String newPassword, final ListCallback<Response> after) {
    // This needs a signed-in user in AuthManager, and that user's email is an input to both
    // hashes.
    String email = AuthManager.getInstance().user.email;
    // Trimming comes before hashing, so " secret " and "secret" give the same hash. A null
    // password throws here.
    oldPassword = oldPassword.trim();
    newPassword = newPassword.trim();
    oldPassword = PasswordHasher.hashPassword(email, oldPassword);
    newPassword = PasswordHasher.hashPassword(email, newPassword);
    PasswordChange info = new PasswordChange(oldPassword, newPassword);
    api.changePassword(info, createCallback(after));
  }
}
