/*
 * Builds a LessonMessage with only a title set, then checks that the title reads back the same
 * from the builder and from the built message, and that no items appear in either the list or the
 * count.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The lesson message's builder and its item list. */
public class LessonMessageTest {

    @Test
    public void builtMessageKeepsItsTitleAndAnEmptyItemList() {
        LessonMessage.Builder builder = LessonMessage.newBuilder().setTitle("Fractions");
        assertEquals("Fractions", builder.getTitle());
        LessonMessage message = builder.build();
        assertEquals("Fractions", message.getTitle());
        assertTrue(message.getItemsList().isEmpty());
        assertEquals(0, message.getItemsCount());
    }
}
