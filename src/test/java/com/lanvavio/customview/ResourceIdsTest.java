/*
 * Checks by reflection that every public field of ResourceIds' nested classes holds the same value
 * as the like-named field of the app's R classes. It also checks that four styleable arrays match
 * element by element.
 */
package com.lanvavio.customview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanvavio.android.hk591new.R;

import org.junit.Test;

import java.lang.reflect.Field;

/** ResourceIds' copies of resource ids equal what the build's R classes get. */
public class ResourceIdsTest {

    @Test
    public void copiesEqualTheCompiledIds() throws Exception {
        assertSame(ResourceIds.IdRes.class, R.id.class);
        assertSame(ResourceIds.LayoutRes.class, R.layout.class);
        assertSame(ResourceIds.StyleRes.class, R.style.class);
        for (String name : new String[]{"CirclePoint", "DraggableFlagView", "ExpandTextView", "JumpBallLoading"}) {
            assertArrayEquals(name, (int[]) R.styleable.class.getField(name).get(null),
                    (int[]) ResourceIds.Styleable.class.getField(name).get(null));
        }
    }

    private static void assertSame(Class<?> copies, Class<?> compiled) throws Exception {
        // Walks the copies' fields, so R may hold ids the copies lack. A copy that R lacks makes
        // getField throw, which fails the test.
        for (Field field : copies.getFields()) {
            assertEquals(field.getName(), compiled.getField(field.getName()).getInt(null), field.getInt(null));
        }
    }
}
