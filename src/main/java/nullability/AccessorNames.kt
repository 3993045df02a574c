/*
 * Derives candidate names from a method name by stripping a get, is or set prefix and checking
 * what remains. accessorNamesOf branches on the AccessorPrefixes checks: getters give one
 * candidate and setters give two, one plain and one with an "is" prefix. Every other name goes to
 * DefaultNameResolver. Each candidate comes from stripPrefix, which returns null when a name does
 * not qualify, so results are nullable.
 */
package nullability

import casing.CaseUtils
import lists.ListUtils
import names.Name
import strings.StringUtils

object AccessorNames {
    fun accessorNamesOf(name: Name): List<Name?> {
        val s = name.asString()
        return when {
            AccessorPrefixes.isGetter(s) -> ListUtils.listOfElement(getterName(name))
            AccessorPrefixes.isSetter(s) -> setterNames(name)
            else -> DefaultNameResolver.namesFor(name)
        }
    }

    /**
     * Tries "get" with decapitalizing first. Failing that, an "is" name passes through unchanged,
     * so "isEmpty" yields "isEmpty".
     */
    fun getterName(methodName: Name) = stripPrefix(methodName, "get", true, null) ?: stripPrefix(methodName, "is", false, null)

    fun setterName(methodName: Name, hasIsPrefix: Boolean): Name? {
        // With hasIsPrefix, "is" is put in front of the remainder instead of decapitalizing it.
        return stripPrefix(methodName, "set", true, if (hasIsPrefix) "is" else null)
    }

    private fun stripPrefix(name: Name, prefix: String, decapitalize: Boolean, newPrefix: String?): Name? {
        if (name.isSpecial) {
            return null
        }
        val identifier = name.identifier
        // A name that is only the prefix, such as "get", has nothing left to use and is rejected.
        if (!StringUtils.startsWith(identifier, prefix) || identifier.length == prefix.length) {
            return null
        }
        // the part after the prefix must not start with an ASCII lowercase letter
        val firstChar = identifier[prefix.length]
        if (firstChar in 'a'..'z') {
            return null
        }
        // A replacement prefix overrides decapitalize. With neither, the original name is returned
        // as is.
        if (newPrefix != null) {
            return Name.identifier(newPrefix + StringUtils.removePrefix(identifier, prefix))
        } else if (!decapitalize) {
            return name
        }
        val startLowerCase = CaseUtils.decapitalize(StringUtils.removePrefix(identifier, prefix), true)
        // If the decapitalized text is not a legal identifier, no name is produced.
        if (!Name.isValidIdentifier(startLowerCase)) {
            return null
        }
        return Name.identifier(startLowerCase)
    }

    fun setterNames(name: Name) = ListUtils.listOfElements(setterName(name, false), setterName(name, true))
}
