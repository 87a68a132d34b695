/*
 * Checks that subscribing to a topic through AuthManager shows in three places: the manager's
 * isSubscribed, the server's following filter, and the subscriptions of the user fetched fresh
 * from UserRepository. Unsubscribing must clear the first two. Each test starts the stub server
 * and signs up a new user, so the following list starts empty.
 */
package com.ellenor.allklips.common.api;

import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.Subscription;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.StubServer;
import com.ellenor.allklips.testing.Requests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserRepositoryTest {
    /**
     * Only the id and name are requested for topics.
     */
    private static final String[] TOPIC_FIELDS = {"_id", "name"};

    @Before
    public void setUp() {
        StubServer.start();
        Accounts.signUp("Cid", "cid@example.com", "secret1");
    }

    @Test
    public void followChangesTheSubscribedSet() {
        AuthManager manager = AuthManager.getInstance();
        // Takes any recommended topic, so the test needs no fixed id.
        String topicId = topics("recommend").get(0).getId();

        assertTrue(Requests.<Boolean>await(callback -> manager.subscribe(topicId, callback)));
        assertTrue(manager.isSubscribed(topicId));
        assertEquals(topicId, topics("following").get(0).getId());
        User me = Requests.await(callback -> ApiClient.getService(UserRepository.class).fetchMe(callback));
        // contains relies on Subscription.equals, so a new instance built from the id must equal
        // the one the server returned.
        assertTrue(me.subscriptions.contains(new Subscription(topicId)));

        assertTrue(Requests.<Boolean>await(callback -> manager.unsubscribe(topicId, callback)));
        assertFalse(manager.isSubscribed(topicId));
        assertTrue(topics("following").isEmpty());
    }

    private static List<Topic> topics(String filter) {
        // One page of 24 is enough, since the tests only look at the first entry or at emptiness.
        return Requests.await(callback -> ApiClient.getService(TopicRepository.class)
                .loadTopicsByFilter(filter, TOPIC_FIELDS, 24, 0, callback));
    }
}
