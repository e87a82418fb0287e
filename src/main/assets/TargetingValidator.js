/*
 * The ad SDK's ad-level targeting check, loaded by TargetingWebView into a hidden page:
 * cq.isTargetingExpressionMatch(expression, keyValues) tells tvjsInterface.onMatchTargetingExpression
 * whether an ad's custom-data expression holds for the request's md_ key values. An expression is
 * clauses "key op value" (op one of = != >= <= > <, numbers comparing as numbers) joined by && and
 * ||, && binding closer, with parentheses for grouping; a key the request lacks only passes !=.
 * TargetingManager keeps the ad server's copy with its lines joined, so nothing here ends at a line end.
 */
var cq = {
  isTargetingExpressionMatch: function (expression, keyValues) {
    var result;
    try {
      result = cq.evaluate(String(expression), keyValues || {});
    } catch (e) {
      result = false;
    }
    tvjsInterface.onMatchTargetingExpression(result);
    return result;
  },

  evaluate: function (expression, keyValues) {
    var tokens = [], parts = expression.match(/\(|\)|&&|\|\||[^()&|]+/g) || [], position = 0, i;
    for (i = 0; i < parts.length; i++) {
      if (parts[i].trim()) tokens.push(parts[i].trim());
    }
    function any() {
      var value = all();
      while (tokens[position] === '||') {
        position++;
        value = all() || value;
      }
      return value;
    }
    function all() {
      var value = term();
      while (tokens[position] === '&&') {
        position++;
        value = term() && value;
      }
      return value;
    }
    function term() {
      var token = tokens[position++], value;
      if (token === '(') {
        value = any();
        if (tokens[position++] !== ')') throw new Error('unclosed (');
        return value;
      }
      return clause(token);
    }
    function clause(text) {
      var match = /^([^!<>=\s]+)\s*(!=|>=|<=|=|>|<)\s*(.*)$/.exec(text || '');
      if (!match) throw new Error('not a clause: ' + text);
      var actual = keyValues[match[1]], expected = match[3], left, right;
      if (actual === undefined || actual === null) return match[2] === '!=';
      left = String(actual);
      right = expected;
      if (!isNaN(parseFloat(left)) && !isNaN(parseFloat(right))) {
        left = parseFloat(left);
        right = parseFloat(right);
      }
      switch (match[2]) {
        case '=': return left === right;
        case '!=': return left !== right;
        case '>=': return left >= right;
        case '<=': return left <= right;
        case '>': return left > right;
        default: return left < right;
      }
    }
    var result = tokens.length > 0 && any();
    if (position < tokens.length) throw new Error('unexpected ' + tokens[position]);
    return result;
  }
};
