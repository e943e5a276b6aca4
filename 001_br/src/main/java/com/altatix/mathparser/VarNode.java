package com.altatix.mathparser;

/** A variable in the parse tree; __equals assigns to it when it stands left of "=". */
class VarNode implements IParameter {

    static class Var {
        final String name;
        Object value;

        Var(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    final Var pVar;

    VarNode(Var pVar) {
        this.pVar = pVar;
    }

    @Override
    public Object getValue() {
        return (pVar.value);
    }
}
