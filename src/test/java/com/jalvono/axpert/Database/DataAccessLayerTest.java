/*
 * Checks the database layer on the fresh app that AppTest prepares. Opening builds the three
 * tables and sets the static mDb handle, which close then closes. An insert that repeats a stored
 * URL and project name returns 0, while a new pair gets a positive row id.
 */
package com.jalvono.axpert.Database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalvono.axpert.AppTest;

import org.junit.Test;

public class DataAccessLayerTest extends AppTest {

    @Test
    public void openCreatesTheSchemaAndCloseClosesIt() {
        DataAccessLayer dal = new DataAccessLayer(context);
        assertSame(dal, dal.open());
        assertTrue(DataAccessLayer.mDb.isOpen());
        DataAccessLayer.close();
        assertFalse(DataAccessLayer.mDb.isOpen());
        // The tables are checked after close, so they are expected to outlast the layer's
        // connection.
        for (String table : new String[]{"axmserver", "trn_notification", "device_unique_key"}) {
            assertTrue(DatabaseConstants.isTableExists(context, table));
        }
    }

    @Test
    public void sameUrlAndProjectNameIsStoredOnce() {
        assertTrue(addConnection("http://erp.example.com", "sales", "Sales", 0) > 0);
        assertTrue(addConnection("http://erp.example.com", "sales", "Again", 0) == 0);
        assertTrue(addConnection("http://other.example.com", "sales", "Sales", 0) > 0);
        assertFalse(DatabaseConstants.isAppFirstTime(context));
    }
}
