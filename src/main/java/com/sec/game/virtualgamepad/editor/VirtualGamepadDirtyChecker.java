/*
 * Tracks whether any element being edited differs from its saved baseline. init pairs each editing
 * element with the baseline at the same index and records those that already differ. updateDirty
 * re-checks one element after an edit, and isDirty reports true while any element is still
 * recorded.
 */
package com.sec.game.virtualgamepad.editor;

import com.sec.game.virtualgamepad.element.Element;

import java.util.HashMap;
import java.util.List;

public class VirtualGamepadDirtyChecker {

    private HashMap<Element, Element> elementMappingMap = new HashMap<>();
    /**
     * Used as a set: only the keys matter, and elements that turn clean are removed.
     */
    private HashMap<Element, Boolean> elementDirtyMap = new HashMap<>();

    /**
     * Pairs by index, so both lists must be in the same order and the baseline list must be at
     * least as long.
     */
    public void init(List<Element> editingElementList, List<Element> editBaseElementList) {
        elementMappingMap.clear();
        elementDirtyMap.clear();

        int elementCount = editingElementList.size();
        for (int i = 0; i < elementCount; ++i) {
            Element editingElement = editingElementList.get(i);
            Element editBaseElement = editBaseElementList.get(i);

            elementMappingMap.put(editingElement, editBaseElement);
            if (editingElement.isDirty(editBaseElement))
                elementDirtyMap.put(editingElement, true);
        }
    }

    /**
     * The element should be one passed to init; otherwise the baseline looked up is null.
     */
    public void updateDirty(Element element) {
        Element editBaseElement = elementMappingMap.get(element);
        if (element.isDirty(editBaseElement)) {
            if (!elementDirtyMap.containsKey(element))
                elementDirtyMap.put(element, true);
        } else {
            if (elementDirtyMap.containsKey(element))
                elementDirtyMap.remove(element);
        }
    }

    public boolean isDirty() {
        return elementDirtyMap.size() > 0;
    }
}
