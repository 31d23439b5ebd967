/*
 * Checks how a transform resolves a concept name across its metamodels: a Meta_Concept name picks
 * one metamodel, a bare name must be unique across them, predefined types such as Integer resolve
 * too, and each kind of failure is a SemanticError with its own message.
 */
package remodel.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import remodel.in.SemanticError;

class TransformTest {

  @Test
  void findsConceptsByQualifiedOrUniqueName() {
    Metamodel zoo = new Metamodel("Zoo");
    zoo.addConcept(new Concept("Animal"));
    zoo.addConcept(new Concept("Keeper"));
    Metamodel farm = new Metamodel("Farm");
    farm.addConcept(new Concept("Animal"));
    Transform transform = new Transform("Move", "Animals");
    transform.addMetamodel(zoo);
    transform.addMetamodel(farm);

    // The part before the underscore names the metamodel, so Farm_Animal ignores Zoo's Animal.
    assertSame(farm.getConcept("Animal"), transform.findConcept("Farm_Animal"));
    assertSame(zoo.getConcept("Keeper"), transform.findConcept("Keeper"));
    assertTrue(transform.findConcept("Integer").isPredefined());
    // Animal is defined in both Zoo and Farm, so the bare name is ambiguous.
    assertEquals("multiple definitions of concept: Animal",
        assertThrows(SemanticError.class, () -> transform.findConcept("Animal")).getMessage());
    // Farm exists but has no Tractor, and the message names only the concept.
    assertEquals("no definition for concept: Tractor",
        assertThrows(SemanticError.class, () -> transform.findConcept("Farm_Tractor")).getMessage());
    assertEquals("no metamodel with name: Park",
        assertThrows(SemanticError.class, () -> transform.findConcept("Park_Animal")).getMessage());
    assertEquals("no definition for concept: Ghost",
        assertThrows(SemanticError.class, () -> transform.findConcept("Ghost")).getMessage());
  }
}
