/*
 * Checks that a Topic written into a cursor by TopicCursors.toCursor and read back through
 * cursorIterator keeps its id, its type displays in order, and its aliases with their language and
 * non-Latin names intact.
 */
package com.ellenor.allklips.topic.search;

import static org.junit.Assert.assertEquals;

import com.ellenor.allklips.common.model.topic.Alias;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.topic.MinimalTopic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class TopicCursorsTest {
    @Test
    public void aTopicComesBackFromItsCursorWithItsAliases() {
        Topic topic = new MinimalTopic("t-mina-ryu", "Mina Ryu", "mina-ryu", "profile.png", "portrait.png",
                new String[] {"kpop", "drama"}, new String[] {"Singer", "Actor"},
                new Alias[] {new Alias("ko", "류미나"), new Alias("en", "Mina Ryu")});

        // A list of one topic, so the first next() gives back that same topic.
        Iterator<MinimalTopic> topics = TopicCursors.cursorIterator(TopicCursors.toCursor(Collections.singletonList(topic)));
        MinimalTopic back = topics.next();

        assertEquals("t-mina-ryu", back.id);
        assertEquals("Actor", back.typeDisplays[1]);
        assertEquals("ko", back.aliases[0].language);
        assertEquals("류미나", back.aliases[0].name);
        assertEquals("Mina Ryu", back.aliases[1].name);
    }
}
