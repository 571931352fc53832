/*
 * Expression function that returns 1 if the given bit of the value is set and 0 otherwise, after
 * truncating both arguments to int.
 */
package galrefen;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

class CMathFunctionIsBitSet extends PostfixMathCommand
{

  public CMathFunctionIsBitSet()
  {
    numberOfParameters = 2;
  }

  public void run(Stack inStack) throws ParseException
  {
    checkStack(inStack);// check the stack
    Object bit = inStack.pop();
    Object value = inStack.pop();// get value from stack

    if( value instanceof Double && bit instanceof Double)
    {
      int v = ((Double) value).intValue();
      int b = ((Double) bit).intValue();
      
      // isBitSet(5, 2) gives 5 & 4 = 4, which is non-zero, so 1.0; Java masks the shift count, so
      // bit 33 tests bit 1.
      b = (v & (1 << b));
      
      double r = b!=0 ? 1:0;
      inStack.push(new Double(r));// push the result on the inStack
    } else
      throw new ParseException("Invalid parameter type");
  }
}
