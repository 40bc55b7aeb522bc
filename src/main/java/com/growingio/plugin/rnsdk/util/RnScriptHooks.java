/*
 * Rewrites a React Native JavaScript bundle so the running script calls back into the native
 * module, then loads the rewritten bundle. loadAssetScript and loadFileScript go through canInject
 * into injectScript. injectScript reads the bundle text from assets or a file, downloading it if
 * needed. It finds the id of the module that exposes NativeModules and inserts snippets at
 * createView, the navigator focus emitters and every touchableHandlePress call. It then writes the
 * result to a fixed bundle path and loads it by reflection. If any stage fails, the original
 * private loading method is invoked reflectively instead. moduleId is shared static state that
 * every snippet uses, so it must be extracted first.
 */
package com.growingio.plugin.rnsdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.growingio.plugin.rnsdk.collection.RNGrowingIO;
import com.growingio.plugin.rnsdk.rnPackge.GrowingIOModule;

import java.io.File;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RnScriptHooks {

  /**
   * Empty before the first extraction and null after a failed one; its text is placed inside every
   * require(...) in the inserted snippets.
   */
  private static String moduleId = ""; //为null时表示模块ID提取失败
  private static boolean injectEnabled = true;

  //向Rn脚本注入代码
  private static String injectBundle(String scriptCode) {
    String errorMsg = "";
    String result = null; //返回修改后的脚本
    // The do/while(false) lets each failing step break out with its own message. The steps must
    // run in this order because each rewrites the previous result and all rely on moduleId.
    do {
      //提取模块ID
      updateModuleId(scriptCode);
      if(moduleId == null) { //提取模块ID失败
        errorMsg = "getMark Fail";
        break;
      }
      //提取createView节点
      result = injectCreateView(scriptCode, 0);
      if(result == null) {
        errorMsg = "injectCreateViewScript Fail";
        break;
      }

      result = injectNavigatorScripts(result);
      if(result == null) {
        errorMsg = "injectNavigatorScript Fail";
        break;
      }
      result = injectOnPress(result);
      if(result == null) {
        errorMsg = "injectOnPressScript Fail";
        break;
      }
    } while(false);

    // An empty message means every step succeeded; on any failure result is null.
    if(!errorMsg.isEmpty()) {
      GioLogger.debug("GIORN.JsInjector", errorMsg);
    }
    return result;
  }

  private static String loadBundle(final String bundleUrl, String filePath, Context context) {
    String bundleScript = null;

    if (bundleUrl.startsWith("assets://")) {
      //提取assets Rn脚本
      String assetPath = bundleUrl.replace("assets://", "");
      bundleScript = FileUtil.readAssetText(context, assetPath);
    } else {
      //从文件读取Rn脚本，为空时先取到filePath再读取
      bundleScript = FileUtil.readFileText(bundleUrl);
      // When reading bundleUrl as a local file yields text that ToastUtil.isEmpty treats as empty,
      // the bundle is downloaded to filePath and read from there.
      if(ToastUtil.isEmpty(bundleScript) && FileUtil.downloadFile(bundleUrl, filePath)) {
        bundleScript = FileUtil.readFileText(filePath);
      }
    }

    return bundleScript;
  }

  /**
   * Returns the index just past the latest of the preceding newline, semicolon or "{", i.e. where
   * the enclosing statement begins. Example: in "x=1; y(" with the call at index 5, there is no
   * newline so the start is 0. The semicolon at 3 moves it to 4, and with no brace the result is
   * 4.
   */
  private static int findStatementStart (String script, int statementFirstLocation) {

    //查找行头
    int lineStart = script.lastIndexOf("\n", statementFirstLocation);

    //查找之前最近的分号
    int semicolonLocation = script.lastIndexOf(";", statementFirstLocation);
    //查找之前最近的左大括号
    int braceLocation = script.lastIndexOf("{", statementFirstLocation);

    // With no newline, lastIndexOf gives -1, so the start becomes 0, the beginning of the script.
    int positionOfStatementStart = lineStart + "\n".length();
    if (semicolonLocation > positionOfStatementStart)  positionOfStatementStart = semicolonLocation + ";".length();
    if (braceLocation > positionOfStatementStart) positionOfStatementStart = braceLocation + "{".length();


    return positionOfStatementStart;
  }

  /**
   * Finds findStr, takes the text between the first "(" and ")" after it as the parameter list,
   * and inserts the snippet just after the body's opening "{". The snippet's two %s become
   * moduleId and that parameter text. For example, "_emitWillFocus:function(route){" yields a call
   * that reads route.growingPagePath.
   */
  private static String insertScriptInFunction (String code, String findStr, String insertScript) {
    int firstLocation = code.indexOf(findStr);
    if(firstLocation < 0) return null;

    //定位参数列表的小括号和函数体的左大括号
    int argsStart = code.indexOf("(", firstLocation);
    int argsEnd = code.indexOf(")", argsStart);

    int bodyStart = code.indexOf("{", firstLocation);
    // Returns null when no "{" follows the match or the ")" lies beyond the "{", since the
    // parameter list then cannot be tied to a body.
    if(bodyStart < 0 || argsEnd > bodyStart) return null;

    String codePre = code.substring(0, bodyStart + "{".length());
    String codeAfter = code.substring(bodyStart + "{".length());
    String arg = codePre.substring(argsStart + "(".length(), argsEnd);

    String newInsertCode = String.format(insertScript, moduleId, arg);
    // Any findStr not starting with _emitWillFocus is logged under the did-focus label.
    if(findStr.startsWith("_emitWillFocus")) GioLogger.debug("GIORN.JsInjector", "InjectNavigatorWillFocusScript:" + newInsertCode);
    else {
      GioLogger.debug("GIORN.JsInjector", "InjectNavigatorDidFocusScript:" + newInsertCode);
    }

    return codePre + newInsertCode + codeAfter;
  }

  /**
   * Applies will-focus then did-focus to the same text; if either returns null the whole result is
   * null.
   */
  private static String injectNavigatorScripts (String code) {
    String result = null;
    String errorMsg = "";
    do {

      result = injectWillFocus(code);
      if(result == null) {
        errorMsg = "injectNavigatorWillFocusScript Fail";
        break;
      }

      result = injectDidFocus(result);
      if(result == null) {
        errorMsg = "injectNavigatorDidFocusScript Fail";
      }
    } while(false);

    if(!errorMsg.isEmpty()) {
      GioLogger.debug("GIORN.JsInjector", errorMsg);
    }

    return result;
  }

  private static String injectWillFocus (String code) {
    // The pattern without a space after the colon is tried first, then the spaced form. The
    // inserted try/catch rethrows any failure as an Error with a prefixed message.
    String result = insertScriptInFunction(code, "_emitWillFocus:function",
            "\ntry {require(%s).NativeModules.GrowingIOModule.navigatorPagePrepare(%s.growingPagePath);} catch(error) {throw new Error(\"GrowingIO RN SDK 代码调用异常: \" + error);}\n");
    if (result == null) {
      result = insertScriptInFunction(code, "_emitWillFocus: function",
              "\ntry {require(%s).NativeModules.GrowingIOModule.navigatorPagePrepare(%s.growingPagePath);} catch(error) {throw new Error(\"GrowingIO RN SDK 代码调用异常: \" + error);}\n");
    }

    return result;
  }

  private static String injectDidFocus (String code) {
    String result = insertScriptInFunction(code, "_emitDidFocus:function",
            "\ntry {require(%s).NativeModules.GrowingIOModule.navigatorPageShow(%s.growingPagePath);} catch(error) {throw new Error(\"GrowingIO RN SDK 代码调用异常: \" + error);}\n");
    if (result == null) {
      result = insertScriptInFunction(code, "_emitDidFocus: function",
              "\ntry {require(%s).NativeModules.GrowingIOModule.navigatorPageShow(%s.growingPagePath);} catch(error) {throw new Error(\"GrowingIO RN SDK 代码调用异常: \" + error);}\n");
    }

    return result;
  }

  private static String injectOnPress (String code) {
    // Handles the first occurrence, then recurses on the text after it so every occurrence is
    // patched. Only the outermost call returns null, when no occurrence exists at all.
    String findStr = "this.touchableHandlePress(";
    int pressLocation = code.indexOf(findStr);
    if (pressLocation < 0) {
      return null;
    } else {
      int statementStartPosition = findStatementStart(code, pressLocation);
      String codePre = code.substring(0, statementStartPosition);
      String codeAfter = code.substring(statementStartPosition);

      // Lazily matches the arguments up to the first ")". It also captures commas directly before
      // the call and semicolons directly after it, so group 1 shows whether the call sits inside a
      // comma expression.
      Pattern pattern = Pattern.compile("([,]*)this\\.touchableHandlePress\\((.*?)\\)(;*)", Pattern.DOTALL);
      Matcher matcher = pattern.matcher(codeAfter);
      if (!matcher.find()) {
        return null;
      }
      int endOffset = matcher.end();
      String pressCall = matcher.group(0);
      String currentCode = codeAfter.substring(0, endOffset);
      String codeRest = codeAfter.substring(endOffset);
      String newInsertCode;

      // Comma-expression case, e.g. "(a(),this.touchableHandlePress(e))". The snippet becomes an
      // immediately called function inserted before the call inside the same sequence, so it runs
      // only when that branch runs. The statement is cut at the first ";" or "}", whichever comes
      // first.
      if (pressCall.charAt(0) == ',') {
        int statementEnd = codeAfter.indexOf(";") + ";".length();
        int closeBraceLocation = codeAfter.indexOf("}");

        if (statementEnd > closeBraceLocation) statementEnd = closeBraceLocation;
        currentCode = codeAfter.substring(0, statementEnd);
        codeRest = codeAfter.substring(statementEnd);
        //点击代码放在原逗号表达式内，语句前部只执行一次
        currentCode = currentCode.replace(pressCall, "," + String.format(
                "function(){try {this.props.onPress&&require(%s).NativeModules.GrowingIOModule.onClick(require(%s).findNodeHandle(this))} catch(error) {throw new Error(\"GrowingIO RN SDK 代码调用异常: \" + error);}}.call(this)",
                moduleId, moduleId) + pressCall);
        newInsertCode = "";

      } else {
        // Plain case: everything between the statement start and the call is reused as the
        // snippet's prefix, so the same guard applies. For example
        // "this.props.disabled||this.touchableHandlePress(e);" yields "try
        // {this.props.disabled||this.props.onPress&&…onClick(…)}" placed before that statement.
        int pressCallLocation = currentCode.indexOf("this.touchableHandlePress(");
        String pressCondition = currentCode.substring(0, pressCallLocation);
        newInsertCode = String.format(
                "\ntry {%sthis.props.onPress&&require(%s).NativeModules.GrowingIOModule.onClick(require(%s).findNodeHandle(this))} catch(error) {throw new Error(\"GrowingIO RN SDK 代码调用异常: \" + error);}\n",
                pressCondition, moduleId, moduleId);
      }

      String newCodeAfter = injectOnPress(codeRest);
      // A null from the recursive call means no further occurrences, so the rest is kept
      // unchanged.
      if (newCodeAfter == null) {
        newCodeAfter = codeRest;
      }
      GioLogger.debug("GIORN.JsInjector", "InjectOnPressScript:" + newInsertCode);

      return codePre + newInsertCode + currentCode + newCodeAfter;
    }
  }

  /**
   * Returns null when the marker is at position 0 or absent, when no "__d(" is found after
   * position 0, or when neither pattern matches. Otherwise it returns the id text of the module
   * definition that encloses the marker.
   */
  private static String findModuleIdBefore(String code, int markFirstLocation) {
    String result = null;

    if(markFirstLocation > 0) {
      //查找之前最近的模块定义 __d(
      int moduleDefLocation = code.lastIndexOf("__d(", markFirstLocation);
      if(moduleDefLocation > 0) {
        String codeSuffix = code.substring(moduleDefLocation);

        //第一次查找：__d(数字 形式的模块ID
        Pattern regexPattern = Pattern.compile("__d\\(([0-9]+)[/, ]", Pattern.DOTALL);
        Matcher regexMatcher = regexPattern.matcher(codeSuffix);

        String prefixCode;

        if(regexMatcher.find()) { //匹配成功
          prefixCode = regexMatcher.group(0);

          result = prefixCode.substring("__d(".length(), prefixCode.length() - 1).trim();
        } else {
          //第二次查找：在exports与下一个__d(之间查找模块ID
          int functionEndPos = codeSuffix.indexOf("__d(", 1);
          if (functionEndPos < 0) functionEndPos = codeSuffix.length();
          codeSuffix = codeSuffix.substring(codeSuffix.lastIndexOf("exports", functionEndPos), functionEndPos);

          // Second attempt: from the last "exports" in this module, group 3 takes the text after
          // the first "}" and the following comma, up to the next comma or ")". For example
          // "exports.a=b;},123,[4])" gives "123".
          regexPattern = Pattern.compile("(.*?)\\}(.*?),(.*?)[,\\)]", Pattern.DOTALL);
          regexMatcher = regexPattern.matcher(codeSuffix);
          if(regexMatcher.find()) { //匹配成功
            prefixCode = regexMatcher.group(3);

            result = prefixCode.trim();
          }
        }
      }
    }

    return result;
  }

  /**
   * Rn 代码替换逻辑：
   * 先提取 NativeModules 所在模块的id(module名称)
   * 每一个have native view 的 module 会调用 createView函数。 查找到该函数后在该语句开头添加 prepareView 代码，以便在创建view时通知native
   */

  //动态注入RN Bundle
  public static void loadAssetScript (CatalystInstanceImpl instanceImpl, AssetManager manager, String sourceUrl) {
    // On success, injectScript has already loaded the rewritten bundle. Otherwise the private
    // loadScriptFromAssets is invoked with the original arguments, and a failure there is logged
    // and rethrown as a RuntimeException.
    if(canInject(sourceUrl, instanceImpl)) {
      Log.d("GIORN.JsInjector", "React Native SDK集成成功");
    } else {
      Log.d("GIORN.JsInjector", "React Native SDK集成失败,请您参照文档,检验您使用的React Native版本是否在SDK兼容版本中");
      //还原，使用原始加载方式
      try {
        Method method = instanceImpl.getClass().getDeclaredMethod("loadScriptFromAssets", AssetManager.class, String.class);
        method.setAccessible(true);
        method.invoke(instanceImpl, manager, sourceUrl);
        GioLogger.debug("GIORN.JsInjector", "Use origin loadScriptFromAssets");

      } catch(Exception e) {
        GioLogger.error("GIORN.JsInjector", "Use origin loadScriptFromAssets异常", e);
        e.printStackTrace();
        throw new RuntimeException(e);
      }
    }
  }

  public static void loadFileScript (CatalystInstanceImpl instanceImpl, String fileName, String sourceUrl) {
    // Same fallback as loadAssetScript, using the private loadScriptFromFile with the original
    // file name and URL.
    if(canInject(sourceUrl, instanceImpl)) {
      Log.d("GIORN.JsInjector", "React Native SDK集成成功");
    } else {
      Log.d("GIORN.JsInjector", "React Native SDK集成失败,请您参照文档,检验您使用的React Native版本是否在SDK兼容版本中");
      //还原，使用原始加载方式
      try {
        Method method = instanceImpl.getClass().getDeclaredMethod("loadScriptFromFile", String.class, String.class);
        method.setAccessible(true);
        method.invoke(instanceImpl, fileName, sourceUrl);
        GioLogger.debug("GIORN.JsInjector", "Use origin loadScriptFromFile");

      } catch(Exception e) {
        GioLogger.error("GIORN.JsInjector", "Use origin loadScriptFromFile异常", e);
        e.printStackTrace();
        throw new RuntimeException(e);
      }
    }
  }

  public static void setInjectEnabled(boolean enable) {
    injectEnabled = enable;
  }

  private static boolean canInject(String jsBundleFile, CatalystInstanceImpl instanceImpl) {
    // The checks short-circuit, so when disabled no bundle is read, rewritten or written.
    return !RNGrowingIO.DISABLE && injectEnabled && injectScript(jsBundleFile, instanceImpl);
  }

  //查找应该在哪个语句前面添加脚本代码
  private static String injectCreateView(String code, int startPos) {
    String result = null;
    do {
      int createViewLocation = code.indexOf("createView(", startPos);
      if(createViewLocation < 0) {
        break;
      }

      // The body ends at the first ")" after "createView(", so a call whose arguments contain
      // nested parentheses fails the pattern and the search moves on to the next call.
      int createViewEnd = code.indexOf(")", createViewLocation);
      String createViewBody = code.substring(createViewLocation, createViewEnd + ")".length());
      //分组匹配正则表达式
      Pattern regexPattern = Pattern.compile("createView\\((.*?),(.*?)this\\.viewConfig\\.uiViewClassName(.*?),(.*?),(.*?)\\)", Pattern.DOTALL);
      Matcher regexMatcher = regexPattern.matcher(createViewBody);
      if(!regexMatcher.find()) {
        //继续向后查找下一个createView
        result = injectCreateView(code, createViewEnd);
      } else {
        //匹配createView相关参数信息
        String viewTag = regexMatcher.group(1).trim();

        //参照点信息
        int referenceLocation = findStatementStart(code, createViewLocation);

        String codePre = code.substring(0, referenceLocation);
        String codeAfter = code.substring(referenceLocation);
        String newInsertCode = String.format(
                "\ntry {var clickable = false;var growingParams=this._currentElement.props.growingParams;if(this._currentElement.props.onStartShouldSetResponder){clickable=true;}require(%s).NativeModules.GrowingIOModule.prepareView(%s,clickable,growingParams)} catch(error) {throw new Error(\"GrowingIO RN SDK 代码调用异常: \" + error);}\n",
                moduleId, viewTag);
        GioLogger.debug("GIORN.JsInjector", "InjectCreateViewScript:" + newInsertCode);
        result = codePre + newInsertCode + codeAfter;
      }
    } while(false);

    return result;
  }

  /**
   * 提取模块ID，失败时moduleId为null
   */
  private static void updateModuleId(String code) {
    // A missing marker gives -1, which findModuleIdBefore turns into a null moduleId.
    int markFirstLocation = code.indexOf("get NativeModules()");
    moduleId = findModuleIdBefore(code, markFirstLocation);
  }

  /**
   * 1、检验代码是否可以执行注入操作
   * 2、注入操作
   */
  private static boolean injectScript(String jsBundleFile, CatalystInstanceImpl instanceImpl) {
    String bundleName = "index.android.bundle";

    boolean result = true;
    String injectedBundle = null;

    do {
      try {
        String fileName;
        String bundleCode = "";
        // DEBUG_BUNDLE puts the rewritten bundle in the external-storage folder; otherwise it goes
        // in the app's private files directory.
        if (RNGrowingIO.DEBUG_BUNDLE) {
          fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GrowingIO/" + bundleName;
        } else {
          fileName = GrowingIOModule.getContext().getFilesDir().getAbsolutePath() + "/ReactNative/" + bundleName;
        }

        //解析
        bundleCode = loadBundle(jsBundleFile, fileName, GrowingIOModule.getContext());
        if(ToastUtil.isEmpty(bundleCode)) {
          result = false;
          break;
        }

        //删除
        File oldFile = new File(fileName);
        // Deleting comes after loadBundle because the download fallback writes to this same path.
        // A failed rewrite therefore leaves no earlier rewritten file at fileName.
        if (oldFile.exists()) {
          oldFile.delete();
        }

        //再次解析,注入方法代码
        injectedBundle = injectBundle(bundleCode);
        if(ToastUtil.isEmpty(injectedBundle)) {
          result = false;
          break;
        }

        //写入文件
        FileUtil.writeText(fileName, injectedBundle);

        Method method = instanceImpl.getClass().getDeclaredMethod("loadScriptFromFile", String.class, String.class);
        method.setAccessible(true);
        // The written file is passed as both the file name and the source URL.
        method.invoke(instanceImpl, fileName, fileName);

      } catch (Exception e) {
        // Any exception, including reflection failures, turns into false so the caller falls back
        // to the original loader.
        GioLogger.error("GIORN.JsInjector", "injectScript异常", e);
        result = false;
        e.printStackTrace();
      }

    } while(false);

    return result;
  }
}
