/*
 * Holds one token from the tokenizer as a type and a value that are never changed after
 * construction. An operator carries its ASName, and an operand carries any parsed object.
 * Instances come only from the two factory methods.
 */
package com.adobe.pdfjt.pdf.content;

import com.adobe.pdfjt.core.types.ASName;

class Token
{
    private Token(TokenType type, Object value)
    {
        this.type = type;
        this.value = value;
    }

    static Token ofOperand(Object operand)
    {
        return new Token(TokenType.OPERAND, operand);
    }

    static Token ofOperator(ASName operatorName)
    {
        return new Token(TokenType.OPERATOR, operatorName);
    }

    TokenType getType()
    {
        return this.type;
    }

    Object getValue()
    {
        return this.value;
    }

    public String toString()
    {
        // Operators print their name through asString(true), and operands use their value's own
        // toString.
        if (this.type == TokenType.OPERATOR) {
            return "Operator: " + ((ASName)this.value).asString(true);
        }
        else {
            return "Operand: " + this.value.toString();
        }
    }

    private TokenType type;
    private Object value;

    /**
     * Combines value and type, the same two fields equals compares, so equal tokens hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
        result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
        return result;
    }

    /**
     * Tokens are equal only when both value and type match, with two nulls counted as equal.
     */
    @Override 
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (getClass() != obj.getClass())
            return false;

        Token other = (Token) obj;

        if (this.value == null) {
            if (other.value != null)
                return false;
        } 
        else if (!this.value.equals(other.value)) {
            return false;
        }

        if (this.type == null) {
            if (other.type != null)
                return false;
        } 
        else if (!this.type.equals(other.type)) {
            return false;
        }

        return true;
    }
}
