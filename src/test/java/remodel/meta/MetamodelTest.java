/*
 * Checks how a read metamodel links inherited parts: Town lists Family's concepts ahead of its
 * own, each concept keeps its defining metamodel as metasource, and a concept's properties begin
 * with its parent's. The second test shows list and set concepts such as Item[] and Item{} being
 * made on request and cached without being added to getConcepts.
 */
package remodel.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import remodel.TestFiles;
import remodel.in.MetamodelReader;

class MetamodelTest {

  /**
   * Mapping elements to their names lets the lists compare as plain strings.
   */
  static List<String> names(List<? extends Nominal> elements) {
    return elements.stream().map(Nominal::getName).collect(Collectors.toList());
  }

  @Test
  void inheritsParentMetamodelAndParentConcept() throws Exception {
    TestFiles.write("meta/Family.met", TestFiles.FAMILY);
    File file = TestFiles.write("meta/Town.met", TestFiles.TOWN);

    Metamodel town;
    try (MetamodelReader reader = new MetamodelReader(file)) {
      town = reader.readMetamodel();
    }

    assertEquals(List.of("Person", "Household", "Mayor", "Street"), names(town.getConcepts()));
    assertEquals("Family", town.getConcept("Household").getMetasource().getName());
    // Household is defined in Family, yet its owning metamodel is Town.
    assertSame(town, town.getConcept("Household").getMetamodel());
    Concept mayor = town.getConcept("Mayor");
    Concept person = town.getConcept("Person");
    assertTrue(mayor.isKindOf(person));
    assertFalse(person.isKindOf(mayor));
    // age is found through Mayor but belongs to Person.
    assertSame(person, mayor.findProperty("age").getConcept());
    // The parent's properties come first in declaration order, followed by Mayor's own.
    assertEquals(List.of("name", "age", "partner", "isAdult", "sameName", "street", "popular"),
        names(mayor.getAllProperties()));
  }

  @Test
  void listsAndSetsOfDefinedConceptsAreMadeOnDemand() {
    Metamodel metamodel = new Metamodel("Shop");
    metamodel.addConcept(new Concept("Item"));

    Concept items = metamodel.getConcept("Item[]");
    assertTrue(items.isPredefined());
    assertEquals("Item", items.findProperty("first").getType());
    assertEquals("Item[]", items.findProperty("rest").getType());
    // A second request returns the same object, so list concepts are cached.
    assertSame(items, metamodel.getConcept("Item[]"));
    assertTrue(metamodel.getConcept("Item{}").hasProperty("union"));
    // An unknown element type gives null rather than an error.
    assertNull(metamodel.getConcept("Ghost[]"));
    // Predefined types such as String get list concepts too.
    assertTrue(metamodel.getConcept("String[]").hasProperty("first"));
    assertEquals(List.of("Item"), names(metamodel.getConcepts()));
  }
}
