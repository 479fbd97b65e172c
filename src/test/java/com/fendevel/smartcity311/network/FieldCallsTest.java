/*
 * Submits field reports with local photo paths through the create tasks, then reads them back
 * through the list tasks and checks that each photo path came back as a stub server URL. Each test
 * starts a fresh StubServer and signs in as the officer beforehand, since every call needs a
 * session. The run, login and photo helpers come from CitizenCallsTest.
 */
package com.fendevel.smartcity311.network;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.RoadCheckinEnrtyTask;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.RoadCheckinListTask;
import com.fendevel.smartcity311.model.DcChallan;
import com.fendevel.smartcity311.model.FSOrder;
import com.fendevel.smartcity311.model.RoadInspection;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.SpotReport;
import com.fendevel.smartcity311.tasks.CreateFSOrderTask;
import com.fendevel.smartcity311.tasks.UpdateFSOrderTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

import static com.fendevel.smartcity311.network.CitizenCallsTest.login;
import static com.fendevel.smartcity311.network.CitizenCallsTest.photo;
import static com.fendevel.smartcity311.network.CitizenCallsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Field reports sent as objects with their photos (a flying-squad order, a road check-in), then
 * found again through the list searches.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldCallsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(8311);
        // A failed sign-in fails setup here, so a test never runs without a session.
        assertTrue(login("officer@example.com", "officer123"));
    }

    @After
    public void stopServer() {
        // This class never nulls the field, so no null check is needed.
        server.stop();
    }

    @Test
    public void anOrderWithItsPhotoIsListed() throws Exception {
        FSOrder order = new FSOrder();
        // The order number is how the order is found again in the list; the date is set both as a
        // string and as a Date.
        order.setOrder_number("FS/2016/17");
        order.setOrder_date("2016-03-05");
        order.setOrderdate(new Date());
        ArrayList<String> officers = new ArrayList<String>();
        officers.add("u3");
        order.setUserIds(officers);
        InnerImage orderPhoto = new InnerImage();
        // The photo starts as a local file path in the original slot; after upload it is expected
        // to hold a server URL.
        orderPhoto.setOriginal(photo().getPath());
        order.setPhotoOrderUrl(orderPhoto);

        CreateFSOrderTask create = new CreateFSOrderTask(UMApp.getApp(), null);
        create.setFsOrder(order);
        assertTrue(run(create));

        UpdateFSOrderTask list = new UpdateFSOrderTask(UMApp.getApp());
        // The "mine" list is expected to hold orders created by the signed-in officer.
        list.setType("mine");
        assertTrue(run(list));
        FSOrder found = null;
        // Other orders may be listed, so the loop keeps the last one with the matching number.
        for (FSOrder o : list.getFSOrder()) {
            if ("FS/2016/17".equals(o.getOrder_number()))
                found = o;
        }
        assertNotNull(found);
        assertTrue(found.getPhotoOrderUrl().getOriginal().startsWith("http://127.0.0.1:8311/"));
    }

    @Test
    public void aRoadCheckInWithItsChallanIsListed() throws Exception {
        RoadInspection inspection = new RoadInspection();
        inspection.setRemarks("Sand truck, challan checked");
        inspection.setDeliveryChalancode("DC1001");
        inspection.setPhotopathFrontInspection(photo().getPath());
        // The inspection and its challan refer to each other and carry the same challan code.
        DcChallan challan = new DcChallan();
        challan.setChallanCode("DC1001");
        challan.setRoadInspection(inspection);
        inspection.setChallanpass(challan);

        RoadCheckinEnrtyTask entry = new RoadCheckinEnrtyTask(UMApp.getApp(), null);
        entry.setRoadInspection(inspection);
        entry.setDate("2016-03-05T10:00:00+00:00");
        assertTrue(run(entry));

        RoadCheckinListTask list = new RoadCheckinListTask(UMApp.getApp());
        list.setType("mine");
        assertTrue(run(list));
        List<SpotReport> reports = list.getRoadReport();
        // Each test has a fresh server, so exactly one check-in is expected in the list.
        assertEquals(1, reports.size());
        assertEquals("Sand truck, challan checked", reports.get(0).getRemarks());
        assertTrue(reports.get(0).getPhoto_front_side_vehicle_url().getOriginal().startsWith("http://127.0.0.1:8311/"));
    }
}
