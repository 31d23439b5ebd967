/*
 * Tests that PureList and PureSet operations return new collections and leave the receiver's
 * contents unchanged, and that the set drops duplicates. The helpers build a list from varargs and
 * copy any collection into a java.util.List through forEach, so results compare in order.
 */
package remodel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PureCollectionTest {

  static <T> List<T> items(PureCollection<T> collection) {
    List<T> items = new ArrayList<>();
    collection.forEach(items::add);
    return items;
  }

  @SafeVarargs
  static <T> PureList<T> list(T... elements) {
    // The first element's runtime class becomes the element type, so a call with no arguments
    // fails here.
    PureList<T> list = new PureList<>(elements[0].getClass());
    for (T element : elements)
      list.add(element);
    return list;
  }

  @Test
  void listOperationsLeaveTheListUnchanged() {
    PureList<String> list = list("a", "b", "a");

    assertEquals(List.of("a", "b", "a", "c"), items(list.with("c")));
    assertEquals(List.of("b", "a"), items(list.without("a")));
    assertEquals(List.of("a", "b", "a", "d"), items(list.append(list("d"))));
    assertEquals("a", list.first());
    assertEquals(List.of("b", "a"), items(list.rest()));
    assertEquals(List.of("a", "a"), items(list.<String>select(s -> s.equals("a"))));
    assertEquals(List.of("A", "B", "A"), items(list.collect(String::toUpperCase)));
    assertEquals("aba", list.reduce((x, y) -> x + y));
    // Checked after all the calls above, this shows none of them changed the original list.
    assertEquals(List.of("a", "b", "a"), items(list));
    // An empty list yields null from first and reduce.
    assertNull(new PureList<String>(String.class).first());
    assertNull(new PureList<String>(String.class).reduce((x, y) -> x + y));
  }

  @Test
  void setOperationsKeepElementsUnique() {
    PureSet<Integer> set = new PureSet<>(list(1, 2, 3));

    assertEquals(List.of(1, 2, 3), items(set.with(2)));
    assertEquals(List.of(1, 3), items(set.without(2)));
    assertEquals(List.of(1, 2, 3, 4), items(set.union(list(3, 4))));
    // Only 1 is removed; 5 is not in the set and is ignored.
    assertEquals(List.of(2, 3), items(set.difference(list(1, 5))));
    assertEquals(List.of(1, 3), items(set.<Integer>select(n -> n % 2 == 1)));
    // Mapping 1, 2, 3 gives 1, 0, 1, and the duplicate 1 is dropped, keeping first-seen order.
    assertEquals(List.of(1, 0), items(set.collect(n -> n % 2)));
    assertEquals(6, set.reduce((x, y) -> x + y));
    assertEquals(List.of(1, 2, 3), items(set));
  }
}
