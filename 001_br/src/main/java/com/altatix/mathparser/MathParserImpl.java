/*
 * Turns an expression string into a tree of IParameter nodes and evaluates it against a
 * case-insensitive table of variables. Parser splits the text into tokens, then descends one
 * method per precedence level, building each operator as a FuncNode around a function that
 * findFunction finds by name. Variables must be created with createVar before parsing, since the
 * parser links each VarNode to the existing Var object. Later createVar calls change that object
 * in place, so a tree kept by setOptimizationOn still sees new values.
 */
package com.altatix.mathparser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The expression parser and evaluator.
 *
 * An expression is parsed into a tree of nodes (IParameter): literals (numbers are Double,
 * "texts" are String), variables (VarNode) and function calls. Operators are calls too:
 * + __add, - __subtract, * __multiply, / __divide, ^ __power, = __equals, &lt;&gt; __notequals,
 * &lt; __less, &gt; __greater, &lt;= =&lt; __ltequals, &gt;= =&gt; __gtequals, &amp; __and, | __or,
 * unary - __negate, unary + __unaryadd. A function name(args) is the class __name of this package.
 * Functions get the nodes of their arguments and evaluate the ones they need.
 *
 * Precedence, lowest first: "variable =" (assignment, right to left), |, &amp;, comparisons,
 * + -, * /, unary - +, ^. Brackets [ ] and { } group like ( ).
 */
public class MathParserImpl implements IMathParser {

    /**
     * Used by __date to produce the yyyyMMdd form; being static, one instance serves every parser.
     */
    static DateFormat zipDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

    // function classes whose name is not all lower case
    private static final String[] MIXED_CASE_FUNCTIONS = {"logN"};

    /**
     * Keyed by the upper-cased name so lookups ignore case; each Var keeps the name as first given
     * and is shared with every VarNode parsed from it.
     */
    private final Map<String, VarNode.Var> _variables = new HashMap<String, VarNode.Var>();
    private String _strExpression = "";
    private boolean _optimizationOn = false;
    /**
     * Tree kept between getValue calls; it is only set while optimization is on and is cleared by
     * setExpression.
     */
    private IParameter _tree = null;

    @Override
    public void setExpression(String expression) {
        // A null expression becomes empty, which parse then rejects as an empty expression.
        _strExpression = expression == null ? "" : expression;
        _tree = null;
    }

    /** When on, the parsed tree is kept and evaluated again until the expression changes. */
    @Override
    public void setOptimizationOn(boolean optimizationOn) {
        _optimizationOn = optimizationOn;
    }

    @Override
    public Object getValue() throws Exception {
        // Without optimization the text is tokenized and parsed again on every call, so variables
        // created since the last call are found.
        IParameter tree = _tree;
        if (tree == null) {
            tree = new Parser(_strExpression).parse();
            if (_optimizationOn) {
                _tree = tree;
            }
        }
        return (tree.getValue());
    }

    @Override
    public void createVar(String name, Object value) {
        if (value == null) {
            value = new _Null();
        }
        // An existing Var is updated rather than replaced, so VarNodes already in a kept tree read
        // the new value.
        VarNode.Var var = _variables.get(name.toUpperCase());
        if (var == null) {
            _variables.put(name.toUpperCase(), new VarNode.Var(name, value));
        } else {
            var.value = value;
        }
    }

    @Override
    public Object getVariable(String name) {
        VarNode.Var var = _variables.get(name.toUpperCase());
        if (var == null) {
            return (null);
        }
        // A Var whose value was set to null elsewhere is still reported as a fresh _Null, so a
        // known name never yields null.
        return (var.value == null ? new _Null() : var.value);
    }

    /**
     * Maps a name to a new instance of the class __ plus the lower-cased name in this package,
     * e.g. MAX becomes __max and LOGN becomes __logN through the mixed-case list. A missing class,
     * or one that is not an IFunction, ends in Unknown function.
     */
    static IFunction findFunction(String name) throws Exception {
        String className = name.toLowerCase();
        for (String mixed : MIXED_CASE_FUNCTIONS) {
            if (mixed.equalsIgnoreCase(name)) {
                className = mixed;
            }
        }
        try {
            Class<?> c = Class.forName(MathParserImpl.class.getPackage().getName() + ".__" + className);
            if (IFunction.class.isAssignableFrom(c)) {
                return ((IFunction) c.getDeclaredConstructor().newInstance());
            }
        } catch (ClassNotFoundException | LinkageError e) {
            // unknown
        }
        throw new Exception("Unknown function: " + name);
    }

    /** A literal. */
    private static class ConstNode implements IParameter {
        private final Object value;

        ConstNode(Object value) {
            this.value = value;
        }

        @Override
        public Object getValue() {
            return (value);
        }
    }

    /** A function call; each argument that is itself a call is evaluated at most once per run. */
    private static class FuncNode implements IParameter {
        private final IFunction function;
        private final IParameter[] args;

        FuncNode(IFunction function, IParameter... args) {
            this.function = function;
            this.args = args;
        }

        @Override
        public Object getValue() {
            // New OnceNode wrappers are made on every evaluation, so a function reading an
            // argument several times computes a nested call only once, while the next run of a
            // kept tree computes it afresh. Literals and variables are passed as they are.
            IParameter[] params = new IParameter[args.length];
            for (int i = 0; i < args.length; i++) {
                params[i] = args[i] instanceof FuncNode ? new OnceNode(args[i]) : args[i];
            }
            return (function.run(params));
        }
    }

    private static class OnceNode implements IParameter {
        private final IParameter node;
        private boolean done = false;
        private Object value;

        OnceNode(IParameter node) {
            this.node = node;
        }

        @Override
        public Object getValue() {
            if (!done) {
                value = node.getValue();
                done = true;
            }
            return (value);
        }
    }

    /**
     * Token kinds; one END token follows the last real token, so peek and the one-token lookahead
     * in expression stay inside the list.
     */
    private static final int NUMBER = 0, TEXT = 1, NAME = 2, SYMBOL = 3, END = 4;

    private static class Token {
        final int type;
        final String text;

        Token(int type, String text) {
            this.type = type;
            this.text = text;
        }

        boolean is(String symbol) {
            return (type == SYMBOL && text.equals(symbol));
        }
    }

    private class Parser {
        private final String expression;
        private final List<Token> tokens = new ArrayList<Token>();
        private int pos = 0;

        Parser(String expression) throws Exception {
            this.expression = expression;
            tokenize();
        }

        private void tokenize() throws Exception {
            String s = expression;
            int i = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '"') {
                    // Texts have no escape: the next quote ends them, so "a""b" gives two separate
                    // texts.
                    int end = s.indexOf('"', i + 1);
                    if (end < 0) {
                        throw new Exception("Missing closing quote in: " + s);
                    }
                    tokens.add(new Token(TEXT, s.substring(i + 1, end)));
                    i = end + 1;
                } else if (Character.isDigit(c) || (c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
                    int start = i;
                    // Digits and dots are taken greedily, so 1.2.3 becomes one token that primary
                    // rejects as a bad number.
                    while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                        i++;
                    }
                    // An exponent is taken only when digits follow the e and its optional sign:
                    // 1.5E-3 is one token, while in 2e the e is left to be read as a name.
                    if (i < s.length() && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                        int j = i + 1;
                        if (j < s.length() && (s.charAt(j) == '+' || s.charAt(j) == '-')) {
                            j++;
                        }
                        if (j < s.length() && Character.isDigit(s.charAt(j))) {
                            i = j;
                            while (i < s.length() && Character.isDigit(s.charAt(i))) {
                                i++;
                            }
                        }
                    }
                    tokens.add(new Token(NUMBER, s.substring(start, i)));
                } else if (Character.isLetter(c) || c == '_') {
                    int start = i;
                    while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) {
                        i++;
                    }
                    tokens.add(new Token(NAME, s.substring(start, i)));
                } else {
                    // Two-character operators are tried first so <= is not split into < and =; =<
                    // and => give the same comparisons as <= and >=.
                    String two = i + 1 < s.length() ? s.substring(i, i + 2) : "";
                    if (two.equals("<>") || two.equals("<=") || two.equals(">=") || two.equals("=<") || two.equals("=>")) {
                        tokens.add(new Token(SYMBOL, two));
                        i += 2;
                    } else if ("+-*/^=<>&|,()[]{}".indexOf(c) >= 0) {
                        String symbol = String.valueOf(c);
                        // Square and curly brackets become ordinary parentheses, so any opening
                        // kind can be closed by any closing kind, e.g. [1+2).
                        if (c == '[' || c == '{') {
                            symbol = "(";
                        } else if (c == ']' || c == '}') {
                            symbol = ")";
                        }
                        tokens.add(new Token(SYMBOL, symbol));
                        i++;
                    } else {
                        throw new Exception("Unexpected character '" + c + "' in: " + s);
                    }
                }
            }
            tokens.add(new Token(END, ""));
        }

        /**
         * Rejects an empty token list and any tokens left after one full expression, e.g. 1 2
         * fails at the 2.
         */
        IParameter parse() throws Exception {
            if (peek().type == END) {
                throw new Exception("Empty expression");
            }
            IParameter node = expression();
            if (peek().type != END) {
                throw new Exception("Unexpected '" + peek().text + "' in: " + expression);
            }
            return (node);
        }

        private Token peek() {
            return (tokens.get(pos));
        }

        private Token next() {
            return (tokens.get(pos++));
        }

        private void expect(String symbol) throws Exception {
            if (!next().is(symbol)) {
                throw new Exception("'" + symbol + "' expected in: " + expression);
            }
        }

        // variable = expression (assignment), or an or-expression
        private IParameter expression() throws Exception {
            // A name directly followed by = starts an assignment, built as __equals with the
            // VarNode on the left. The right side is parsed by expression again, so a = b = 3
            // assigns right to left. The target must already exist, since variable throws for
            // unknown names.
            if (peek().type == NAME && tokens.get(pos + 1).is("=")) {
                IParameter var = variable(next().text);
                next();
                return (new FuncNode(new __equals(), var, expression()));
            }
            return (or());
        }

        /**
         * This level and the ones below it share one shape: parse the next higher level, then fold
         * each following operator into a left-nested FuncNode.
         */
        private IParameter or() throws Exception {
            IParameter left = and();
            while (peek().is("|")) {
                next();
                left = new FuncNode(new __or(), left, and());
            }
            return (left);
        }

        private IParameter and() throws Exception {
            IParameter left = comparison();
            while (peek().is("&")) {
                next();
                left = new FuncNode(new __and(), left, comparison());
            }
            return (left);
        }

        /**
         * An = here is a comparison, reached when the left side is not a bare name, e.g. (a) = 3
         * or a+1 = 3; chains such as 1<2<3 nest as (1<2)<3.
         */
        private IParameter comparison() throws Exception {
            IParameter left = additive();
            while (true) {
                IFunction f;
                Token t = peek();
                if (t.is("=")) {
                    f = new __equals();
                } else if (t.is("<>")) {
                    f = new __notequals();
                } else if (t.is("<")) {
                    f = new __less();
                } else if (t.is(">")) {
                    f = new __greater();
                } else if (t.is("<=") || t.is("=<")) {
                    f = new __ltequals();
                } else if (t.is(">=") || t.is("=>")) {
                    f = new __gtequals();
                } else {
                    return (left);
                }
                next();
                left = new FuncNode(f, left, additive());
            }
        }

        /**
         * 1-2-3 builds __subtract(__subtract(1,2),3).
         */
        private IParameter additive() throws Exception {
            IParameter left = multiplicative();
            while (peek().is("+") || peek().is("-")) {
                IFunction f = next().is("+") ? new __add() : new __subtract();
                left = new FuncNode(f, left, multiplicative());
            }
            return (left);
        }

        private IParameter multiplicative() throws Exception {
            IParameter left = unary();
            while (peek().is("*") || peek().is("/")) {
                IFunction f = next().is("*") ? new __multiply() : new __divide();
                left = new FuncNode(f, left, unary());
            }
            return (left);
        }

        /**
         * Unary signs bind looser than ^: -2^2 builds __negate(__power(2,2)). They nest, so --2 is
         * __negate(__negate(2)).
         */
        private IParameter unary() throws Exception {
            if (peek().is("-")) {
                next();
                return (new FuncNode(new __negate(), unary()));
            }
            if (peek().is("+")) {
                next();
                return (new FuncNode(new __unaryadd(), unary()));
            }
            return (power());
        }

        /**
         * The exponent is parsed by unary, which comes back through power, so 2^-1 is allowed and
         * 2^3^2 groups as 2^(3^2).
         */
        private IParameter power() throws Exception {
            IParameter base = primary();
            if (peek().is("^")) {
                next();
                return (new FuncNode(new __power(), base, unary()));
            }
            return (base);
        }

        /**
         * Reads one operand; running out of tokens reaches the final throw with END's empty text,
         * so 1+ fails with Unexpected ''.
         */
        private IParameter primary() throws Exception {
            Token t = next();
            if (t.type == NUMBER) {
                try {
                    return (new ConstNode(Double.valueOf(t.text)));
                } catch (NumberFormatException e) {
                    throw new Exception("Bad number " + t.text + " in: " + expression);
                }
            } else if (t.type == TEXT) {
                return (new ConstNode(t.text));
            } else if (t.is("(")) {
                IParameter node = expression();
                expect(")");
                return (node);
            } else if (t.type == NAME) {
                // A name is a call only when ( follows it; otherwise it must be a created
                // variable.
                if (peek().is("(")) {
                    return (call(t.text));
                }
                return (variable(t.text));
            }
            throw new Exception("Unexpected '" + t.text + "' in: " + expression);
        }

        private IParameter call(String name) throws Exception {
            // The function is found before its arguments are read, so an unknown name fails even
            // when the argument list is also bad.
            IFunction f = findFunction(name);
            expect("(");
            List<IParameter> args = new ArrayList<IParameter>();
            // Empty brackets give zero arguments; each argument is a full expression, so an
            // assignment may be passed.
            if (peek().is(")")) {
                next();
            } else {
                args.add(expression());
                while (peek().is(",")) {
                    next();
                    args.add(expression());
                }
                expect(")");
            }
            // A count of -1 accepts any number of arguments, as __date does; otherwise the count
            // must match exactly.
            if (f.getNumberOfParams() >= 0 && f.getNumberOfParams() != args.size()) {
                throw new Exception("Function " + name + " needs " + f.getNumberOfParams() + " parameter(s) in: " + expression);
            }
            return (new FuncNode(f, args.toArray(new IParameter[args.size()])));
        }

        /**
         * The lookup ignores case like createVar; the node keeps the Var itself, not its current
         * value.
         */
        private IParameter variable(String name) throws Exception {
            VarNode.Var var = _variables.get(name.toUpperCase());
            if (var == null) {
                throw new Exception("Unknown variable: " + name);
            }
            return (new VarNode(var));
        }
    }
}
