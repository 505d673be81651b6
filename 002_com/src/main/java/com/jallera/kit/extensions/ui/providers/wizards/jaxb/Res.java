/*
 * JAXB model of a translation resource file, bound by field access. A res root holds id elements
 * keyed by a value attribute. Each id holds lang elements whose text is the translation and whose
 * value and flag attributes carry the language code and flag, for example <res><id value="k"><lang
 * value="en" flag="1">Hi</lang></id></res>.
 */
package com.jallera.kit.extensions.ui.providers.wizards.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "id"
})
@XmlRootElement(name = "res")
public class Res {

    protected List<Id> id;

    // Lazily creates and returns the live list, so callers add entries to it directly; while the
    // field is null, no id elements are written.
    public List<Id> getId() {
        if (id == null) {
            id = new ArrayList<Id>();
        }
        return this.id;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "lang"
    })
    public static class Id {

        protected List<Lang> lang;
        // Written as the value attribute of the id element and marked required in the binding.
        @XmlAttribute(name = "value", required = true)
        protected String value;

        public List<Lang> getLang() {
            if (lang == null) {
                lang = new ArrayList<Lang>();
            }
            return this.lang;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class Lang {

            // Text content of the lang element, separate from the value attribute below.
            @XmlValue
            protected String value;
            @XmlAttribute(name = "flag")
            protected String flag;
            @XmlAttribute(name = "value", required = true)
            protected String valueAttribute;

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getFlag() {
                return flag;
            }

            public void setFlag(String value) {
                this.flag = value;
            }

            public String getValueAttribute() {
                return valueAttribute;
            }

            public void setValueAttribute(String value) {
                this.valueAttribute = value;
            }
        }
    }
}
