package com.minonia.mct.sdk.content.extraction.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minonia.util.LogImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageStateStoreImplTest {

    private static MessageStateStore store(int maxRows) {
        LogImpl log = new LogImpl();
        return new MessageStateStoreImpl(log, new MessageStateDatabaseHelper(RuntimeEnvironment.getApplication(), log, "sms_state.db"), maxRows);
    }

    @Test
    public void findsIdsEitherWayAndRemovesByPair() throws Exception {
        MessageStateStore store = store(2);
        assertTrue(store.addState(new MessageState("c1", "s1")));
        assertTrue(store.addState(new MessageState("c2", null)));
        assertTrue(store.addState(new MessageState("c3", "s3")));

        assertEquals("c3", store.findByServerId("s3").getClientId());
        assertEquals("s1", store.findByClientId("c1").getServerId());
        assertNull(store.findByClientId("c2").getServerId());
        assertNull(store.findByServerId("s9"));
        assertNull(store.findByClientId("c9"));

        store.removeState(new MessageState("c2", null));
        store.removeState(new MessageState("c3", "s1"));
        assertEquals(2, store.count());
        assertNull(store.findByClientId("c2"));

        store.clear();
        assertEquals(0, store.count());
        assertFalse(store.iterator().hasNext());
    }

    @Test
    public void iteratesInBatches() throws Exception {
        MessageStateStore store = store(2);
        for (int i = 1; i <= 5; i++) {
            store.addState(new MessageState("c" + i, "s" + i));
        }
        List<String> seen = new ArrayList<String>();
        MessageStateStore$MessageStateIterator iterator = store.iterator();
        while (iterator.hasNext()) {
            MessageState state = iterator.next();
            seen.add(state.getClientId() + "=" + state.getServerId());
        }
        assertEquals("[c1=s1, c2=s2, c3=s3, c4=s4, c5=s5]", seen.toString());
    }
}
