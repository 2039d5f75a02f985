/*
 * Checks that Globe.INSTANCE's getPointString and convertLatLng round-trip fence vertices exactly,
 * including negative coordinates, and that convertLatLng drops entries it cannot read.
 */
package com.brabedor.znaer.constant;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GlobeTest {

    @Test
    public void fenceVerticesSurviveTheRoundTrip() {
        List<LatLng> points = Arrays.asList(new LatLng(39.91, 116.396), new LatLng(39.9075, 116.399), new LatLng(-33.5, -70.25));
        String encoded = Globe.INSTANCE.getPointString(points);
        List<LatLng> decoded = Globe.INSTANCE.convertLatLng(encoded);
        assertEquals(3, decoded.size());
        for (int i = 0; i < 3; i++) {
            // A delta of 0 demands the very same double back, so the encoding must not round or
            // truncate any digit.
            assertEquals(points.get(i).latitude, decoded.get(i).latitude, 0);
            assertEquals(points.get(i).longitude, decoded.get(i).longitude, 0);
        }
    }

    @Test
    public void malformedPointsAreSkipped() {
        List<LatLng> decoded = Globe.INSTANCE.convertLatLng("39.9,116.3;bad;39.8,x;39.7,116.1");
        // Of the four entries, "bad" and "39.8,x" are dropped, so the kept points are 39.9,116.3
        // and 39.7,116.1, and index 1 is the last one.
        assertEquals(2, decoded.size());
        assertEquals(39.7, decoded.get(1).latitude, 0);
    }
}
