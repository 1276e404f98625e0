/*
 * A script-callable getValue(key, default) function. It looks up the key in the string map stored
 * under the bound rule variable and returns the found text wrapped in a JsCallTarget, or else the
 * resolved default unchanged.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class GetValueFunction extends JsCallable {
    public final RuleBinding ruleBinding;

    public GetValueFunction(RuleBinding ruleBinding) {
        super("getValue");
        this.ruleBinding = ruleBinding;
    }

    @Override // unnamed.JsCallable
    public JsValue evaluate(JsValueContext jsValueContext, List list) {
        // Exactly two arguments are required: the key and the default.
        ArgumentValidator.validateArgumentCount("getValue", 2, list);
        JsValue keyValue = jsValueContext.resolve((JsValue) list.get(0));
        JsValue defaultValue = jsValueContext.resolve((JsValue) list.get(1));
        String key = keyValue.asString();
        RuleBinding ruleBinding = this.ruleBinding;
        Map variableMap = (Map) ((ConfigSource) ruleBinding.source).values.getOrDefault(ruleBinding.variable, null);
        // A missing variable map, a missing key, or a stored null all fall through to the default.
        String currentText = (variableMap == null || !variableMap.containsKey(key)) ? null : (String) variableMap.get(key);

        if (currentText != null) {
            return new JsCallTarget(currentText);
        }
        return defaultValue;
    }
}
