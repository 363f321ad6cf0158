/*
 * Classifies short Chinese chat lines as game commands, using fixed keyword tables that are built
 * once in the static initializer and only read afterwards. parseCommand trims and normalizes the
 * text and rejects questions, past-time remarks, intent talk, open-plus-obstacle lines and
 * negations. It then tries three levels in order: a whole attack phrase (L2), a force verb (L3),
 * and finally a kill verb near a target (L1), where findTarget may take the target from the recent
 * context. isActionable is a separate yes/no check for chest, open and UI wording. Matching
 * throughout is case-sensitive substring search.
 */
package app.nav;

import app.format.StringFormat;

import app.sort.LengthOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Declared abstract with only static members, so it serves as a holder of tables and helpers and
 * is not instantiated.
 */
public abstract class CommandHints {

   /**
    * Read only by normalize, which replaces each key with its value before any other check, so
    * text using the key form then matches the 镇守 entries in monsterWords and attackPhrases.
    */
   public static final Map aliases;
   /**
    * Used three ways: as the scope of the first negation rules, as the override that keeps 镇守 a
    * target in findTarget, and as the verb pool searched for an L1 match.
    */
   public static final List killVerbs;
   /**
    * Order matters: findTarget returns the first entry present in list order, so text containing
    * 怪物 yields 怪 because 怪 comes first.
    */
   public static final List monsterWords;
   /**
    * Checked before monsterWords, so a directional phrase wins even when a monster word also
    * appears.
    */
   public static final List directionalTargets;
   /**
    * Consulted only on the few characters right after 镇守, to tell a place name from a target.
    */
   public static final Set mapTerms;
   /**
    * The first phrase in list order found in the input produces an L2 match.
    */
   public static final List attackPhrases;
   /**
    * The first entry in list order found in the input produces an L3 match, checked only after no
    * attack phrase matched.
    */
   public static final List forceVerbs;
   /**
    * Rejects a command only together with obstacleWords; both may appear anywhere, so "推石头" is
    * rejected.
    */
   public static final Set openVerbs;
   public static final Set obstacleWords;
   /**
    * Each Pair holds a negation word and a scope list or null; a null scope makes the word reject
    * on its mere presence anywhere in the input, and the first rule that fires ends parsing.
    */
   public static final List negationRules;
   /**
    * Together with the next two sets, any hit makes parseCommand return null before negation or
    * matching is tried.
    */
   public static final Set intentFillers;
   public static final Set pastTimeWords;
   public static final Set questionWords;
   /**
    * This set and the three after it are read only by isActionable.
    */
   public static final Set chestWords;
   public static final Set openCommands;
   public static final Set pickupVerbs;
   public static final Set uiWords;

   static {
      aliases = MapsKt.mapOf(new Pair("正手", "镇守"));
      killVerbs = CollectionsKt.listOf(new String[]{"清", "打", "杀", "灭", "干", "搞", "揍", "捅", "怼", "秒", "处理", "解决", "收了", "干掉", "击杀", "拿到", "拿了", "来到"});
      monsterWords = CollectionsKt.listOf(new String[]{"怪", "怪物", "小怪", "大怪", "精英", "boss", "BOSS", "Boss", "敌人", "镇守", "那只", "这只", "那俩", "这俩", "这波", "那波", "这帮", "那帮", "那堆", "这堆"});
      directionalTargets = CollectionsKt.listOf(new String[]{"左边那只", "右边那只", "上面那只", "下面那只", "左边这只", "右边这只", "上面这只", "下面这只"});
      mapTerms = SetsKt.setOf(new String[]{"小地图", "传送点", "地图", "区域", "路线", "方向", "出口", "入口", "门口", "路口", "角落", "旁边", "附近", "桥", "塔", "营地", "村庄", "城门口", "复活点"});
      attackPhrases = CollectionsKt.listOf(new String[]{"清怪", "打怪", "清一下怪", "清掉怪", "清了怪", "打了BOSS", "打掉BOSS", "打BOSS", "处理BOSS", "秒了BOSS", "秒掉BOSS", "干BOSS", "干了BOSS", "干掉BOSS", "击杀BOSS", "击杀这波", "击杀镇守", "击杀怪物", "击杀敌人", "秒这波", "清这波", "收这波", "杀这波", "处理这波", "干这波", "干掉这波", "处理掉这波", "处理掉BOSS", "清镇守", "打镇守", "清一下镇守", "打一下镇守", "处理镇守", "干掉镇守", "清了镇守", "打掉镇守"});
      forceVerbs = CollectionsKt.listOf(new String[]{"清理一下", "清一下", "清理掉", "清理干净", "清干净", "杀光", "杀干净", "杀了", "全杀", "全清", "全干掉", "打死", "打死它", "全打死", "击杀掉", "全击杀", "全部击杀", "通通击杀", "全干掉", "全部干掉", "通通干掉", "搞定它们", "全搞定"});
      openVerbs = SetsKt.setOf(new String[]{"开", "打开", "捡", "拿", "买", "卖", "点", "踩", "跳", "游", "推", "拉", "钻"});
      obstacleWords = SetsKt.setOf(new String[]{"门", "机关", "闸", "锁", "路障", "板", "开关", "按钮", "石头", "矿", "采集"});
      // a rule with a word list only applies when one of those words follows the negation closely
      negationRules = CollectionsKt.listOf(new Pair[]{new Pair("不", killVerbs), new Pair("不用", killVerbs), new Pair("不用管", killVerbs), new Pair("别", killVerbs), new Pair("不要", killVerbs), new Pair("别去", killVerbs), new Pair("没法", killVerbs), new Pair("打不了", (List)null), new Pair("清不动", (List)null), new Pair("杀不了", (List)null), new Pair("干不动", (List)null), new Pair("搞不定", (List)null), new Pair("无所谓", (List)null), new Pair("没关系", (List)null), new Pair("不用管", (List)null), new Pair("不用打", (List)null), new Pair("不用清", (List)null)});
      intentFillers = SetsKt.setOf(new String[]{"就是要", "的时候", "说的", "应该", "好像", "貌似", "好像要", "打算", "准备", "想"});
      pastTimeWords = SetsKt.setOf(new String[]{"刚才", "之前", "上次", "昨天", "之前已经", "已经", "了过"});
      questionWords = SetsKt.setOf(new String[]{"怎么", "为什么", "为啥", "是不是", "吗", "啊？", "呀？", "？", "?"});
      chestWords = SetsKt.setOf(new String[]{"开宝箱", "奖励", "领取"});
      openCommands = SetsKt.setOf(new String[]{"打开", "开一下", "开下", "开启"});
      pickupVerbs = SetsKt.setOf(new String[]{"开", "拿", "领", "捡", "收", "撬", "摸"});
      uiWords = SetsKt.setOf(new String[]{"地图", "背包", "设置", "成就", "任务", "界面", "页面", "菜单", "面板", "窗口", "商店", "兑换", "活动", "公告", "聊天", "好友", "组队", "排行榜", "图鉴", "挑战"});
   }

   /**
    * Applies every alias in map iteration order, each over the result of the previous one,
    * replacing all occurrences; with the single entry, "正手开怪" becomes "镇守开怪".
    */
   public static String normalize(String text) {
      Iterator referenceFix = aliases.entrySet().iterator();
      String repl = text;

      while(referenceFix.hasNext()) {
         Map.Entry ref = (Map.Entry)referenceFix.next();
         repl = StringsKt.replace(repl, (String)ref.getKey(), (String)ref.getValue(), false);
      }

      return repl;
   }

   /**
    * Stops at the first word that is a substring of text; returns false for an empty set or when
    * no word matches.
    */
   public static boolean containsAny(String text, Set words) {
      boolean found;
      if(words.isEmpty()) {
         found = false;
      } else {
         Iterator wordIterator = words.iterator();

         do {
            if(!wordIterator.hasNext()) {
               found = false;
               return found;
            }
         } while(!StringsKt.contains(text, (String)wordIterator.next(), false));

         found = true;
      }

      return found;
   }

   /**
    * Returns the first directional phrase contained in text, otherwise the first acceptable
    * monsterWords entry, otherwise null.
    */
   public static String findTarget(String text) {
      Iterator dirWord = directionalTargets.iterator();

      Object found;
      while(true) {
         if(!dirWord.hasNext()) {
            found = null;
            break;
         }

         Object candidate = dirWord.next();
         if(StringsKt.contains(text, (String)candidate, false)) {
            found = candidate;
            break;
         }
      }

      String dirIdx = (String)found;
      if(dirIdx != null) {
         return dirIdx;
      } else {
         Iterator monsterIterator = monsterWords.iterator();

         while(true) {
            if(monsterIterator.hasNext()) {
               String idx = (String)monsterIterator.next();
               // Only the first occurrence of the word is examined, so if that occurrence is
               // skipped under the 镇守 rule, later occurrences are not checked.
               int isM = StringsKt.indexOf(text, idx, 0, false);
               if(isM < 0) {
                  continue;
               }

               if(Intrinsics.areEqual(idx, "镇守")) {
                  // "镇守" followed by a map term is a place name, not a target, unless a kill verb is present
                  int start = isM + 2;
                  // start skips the two characters of 镇守, and the window is at most four
                  // characters, clipped at the end of text; for "去镇守营地", 镇守 is at 1, so after is
                  // text from 3 to min(5, 7), "营地", a map term; with no kill verb the word is
                  // skipped, while "去镇守营地打" returns 镇守 because 打 is a kill verb.
                  String after = text.substring(start, Math.min(text.length(), start + 4));
                  Intrinsics.checkNotNullExpressionValue(after, "this as java.lang.String…ing(startIndex, endIndex)");
                  if(containsAny(after, mapTerms)) {
                     boolean noKillVerb = true;
                     Iterator verbIterator = killVerbs.iterator();

                     // Kill verbs are looked for in the whole text, not just near 镇守.
                     while(verbIterator.hasNext()) {
                        if(StringsKt.contains(text, (String)verbIterator.next(), false)) {
                           noKillVerb = false;
                           break;
                        }
                     }

                     if(noKillVerb) {
                        continue;
                     }
                  }
               }

               return idx;
            } else {
               return null;
            }
         }
      }
   }

   /**
    * Decides in this order: a chestWords substring gives true; 宝箱 with a pickup verb gives true;
    * no open command gives false; otherwise true unless a UI word appears. "打开背包" returns false
    * because of 背包, "打开门" returns true, and "拿宝箱" returns true through the pickup branch.
    */
   public static boolean isActionable(String text) {
      Intrinsics.checkNotNullParameter(text, "text");
      boolean result;
      if(text.length() == 0) {
         result = false;
      } else {
         Collection chest = (Collection)chestWords;
         boolean matched;
         if(chest instanceof Collection && chest.isEmpty()) {
            matched = false;
         } else {
            Iterator chestIterator = chest.iterator();

            while(true) {
               if(!chestIterator.hasNext()) {
                  matched = false;
                  break;
               }

               if(StringsKt.contains(text, (String)chestIterator.next(), false)) {
                  matched = true;
                  break;
               }
            }
         }

         if(matched) {
            result = true;
         } else {
            // When 宝箱 appears without a pickup verb, control falls through to the open-command
            // test instead of returning.
            if(StringsKt.contains(text, "宝箱", false)) {
               Collection pickups = (Collection)pickupVerbs;
               if(pickups instanceof Collection && pickups.isEmpty()) {
                  matched = false;
               } else {
                  Iterator pickupIterator = pickups.iterator();

                  while(true) {
                     if(!pickupIterator.hasNext()) {
                        matched = false;
                        break;
                     }

                     if(StringsKt.contains(text, (String)pickupIterator.next(), false)) {
                        matched = true;
                        break;
                     }
                  }
               }

               if(matched) {
                  return true;
               }
            }

            // without an explicit open command the text is not actionable
            Collection opens = (Collection)openCommands;
            // Here matched is reused with the opposite sense: it ends true only when no open
            // command was found.
            if(opens instanceof Collection && opens.isEmpty()) {
               matched = true;
            } else {
               Iterator openIterator = opens.iterator();

               while(true) {
                  if(openIterator.hasNext()) {
                     if(!StringsKt.contains(text, (String)openIterator.next(), false)) {
                        continue;
                     }

                     matched = false;
                     break;
                  }

                  matched = true;
                  break;
               }
            }

            if(matched) {
               result = false;
            } else {
               // matched ends true only when no UI word appears, and that value becomes the
               // result.
               Collection ui = (Collection)uiWords;
               if(ui instanceof Collection && ui.isEmpty()) {
                  matched = true;
               } else {
                  Iterator uiIterator = ui.iterator();

                  while(true) {
                     if(!uiIterator.hasNext()) {
                        matched = true;
                        break;
                     }

                     if(StringsKt.contains(text, (String)uiIterator.next(), false)) {
                        matched = false;
                        break;
                     }
                  }
               }

               result = matched;
            }
         }
      }

      return result;
   }

   /**
    * Returns null for empty text, text shorter than two characters after trimming, filtered input
    * or no match; otherwise it returns a Match built from a description, a level tag, the verb and
    * the target or phrase, with an empty string where a level has none.
    */
   public static Match parseCommand(String text, List recentContext) {
      Intrinsics.checkNotNullParameter(text, "text");
      boolean hasText;
      if(text.length() == 0) {
         hasText = false;
      } else {
         hasText = true;
      }

      if(!hasText) {
         return null;
      } else {
         String rawFull = StringsKt.trim((CharSequence) text).toString();
         if(rawFull.length() < 2) {
            return null;
         } else {
            // Normalizing first means aliases affect every later check; the context lines are
            // joined as given and are read only by the fallback findTarget.
            String input = normalize(rawFull);
            // recent context can supply a target that the current text leaves out
            String ctxRaw = StringsKt.trim((CharSequence) (CollectionsKt.joinToString(recentContext, " ", "", "", -1, "...", null) + " " + input)).toString();
            // The filters read only the input, never the context, and the first one that hits
            // returns null.
            if(containsAny(input, questionWords)) {
               return null;
            } else if(containsAny(input, pastTimeWords)) {
               return null;
            } else if(containsAny(input, intentFillers)) {
               return null;
            } else if(containsAny(input, openVerbs) && containsAny(input, obstacleWords)) {
               return null;
            } else {
               // Negation is checked before every match level, so "别打BOSS" returns null even
               // though 打BOSS is an attack phrase: 别 is at 0, its window "别打BOS" holds the kill
               // verb 打.
               Iterator term = negationRules.iterator();

               boolean allowed;
               while(true) {
                  if(term.hasNext()) {
                     Pair rule = (Pair)term.next();
                     String word = (String)rule.getFirst();
                     List scope = (List)rule.getSecond();
                     if(scope == null) {
                        if(!StringsKt.contains(input, word, false)) {
                           continue;
                        }
                     } else {
                        int wordIdx = StringsKt.indexOf(input, word, 0, false);
                        if(wordIdx < 0) {
                           continue;
                        }

                        // The window runs from the first occurrence of the negation word to at
                        // most four characters past its end, clipped to the input length.
                        int end = Math.min(input.length(), wordIdx + word.length() + 4);
                        String surrounding = input.substring(wordIdx, end);
                        Intrinsics.checkNotNullExpressionValue(surrounding, "this as java.lang.String…ing(startIndex, endIndex)");
                        Collection scopeWords = (Collection)scope;
                        boolean scopeHit;
                        if(!scopeWords.isEmpty()) {
                           Iterator scopeIterator = scopeWords.iterator();

                           while(true) {
                              if(!scopeIterator.hasNext()) {
                                 scopeHit = false;
                                 break;
                              }

                              if(StringsKt.contains(surrounding, (String)scopeIterator.next(), false)) {
                                 scopeHit = true;
                                 break;
                              }
                           }
                        } else {
                           scopeHit = false;
                        }

                        if(!scopeHit) {
                           continue;
                        }
                     }

                     allowed = true;
                  } else {
                     allowed = false;
                  }

                  // allowed is true only when a rule fired, and a fired rule ends parsing with
                  // null.
                  if(allowed) {
                     return null;
                  }

                  Iterator attackIterator = attackPhrases.iterator();

                  String attackPhrase;
                  while(true) {
                     if(attackIterator.hasNext()) {
                        Object candidate = attackIterator.next();
                        if(!StringsKt.contains(input, (String)candidate, false)) {
                           continue;
                        }

                        attackPhrase = (String)candidate;
                     } else {
                        attackPhrase = null;
                     }

                     if(attackPhrase != null) {
                        // An L2 match passes an empty verb and the matched phrase in the last
                        // slot.
                        return new Match(
                           StringFormat.concat("整句命中 \"", attackPhrase, "\""),
                           "L2",
                           "",
                           attackPhrase
                        );
                     }

                     Iterator forceIterator = forceVerbs.iterator();

                     String forceVerb;
                     while(true) {
                        if(forceIterator.hasNext()) {
                           Object forceCandidate = forceIterator.next();
                           if(!StringsKt.contains(input, (String)forceCandidate, false)) {
                              continue;
                           }

                           forceVerb = (String)forceCandidate;
                        } else {
                           forceVerb = null;
                        }

                        if(forceVerb != null) {
                           // An L3 match passes the force verb and an empty target.
                           return new Match(
                              StringFormat.concat("强动词命中 \"", forceVerb, "\""),
                              "L3",
                              forceVerb,
                              ""
                           );
                        }

                        // Falls back to the joined context only when the input alone yields no
                        // target; with no target in either, no L1 match is possible.
                        String target = findTarget(input);
                        String resolvedTarget = target;
                        if(target == null) {
                           resolvedTarget = findTarget(ctxRaw);
                           if(resolvedTarget == null) {
                              return null;
                           }
                        }

                        String targetWord = resolvedTarget;
                        // A target found only through the context is not in the input, so the
                        // verb is then looked for in the whole input.
                        int targetIdx = StringsKt.indexOf(input, targetWord, 0, false);
                        String verb = null;
                        // A target from the input was found in it, so targetIdx is non-negative
                        // and the window spans 8 characters either side; a target at 5 of length 4
                        // gives input from 0 to min(length, 17).
                        if(targetIdx >= 0 || target == null) {
                           int vStart = target == null ? 0 : Math.max(0, targetIdx - 8);
                           int vEnd = target == null ? input.length() : Math.min(input.length(), targetWord.length() + targetIdx + 8);
                           String surroundingInput = input.substring(vStart, vEnd);
                           Intrinsics.checkNotNullExpressionValue(surroundingInput, "this as java.lang.String…ing(startIndex, endIndex)");
                           // The kill verbs are ordered by LengthOrder(4) before the search, and
                           // the first verb in that order present in the window wins, so the
                           // ordering decides between overlapping verbs such as 干 and 干掉.
                           Iterable sortedVerbs = (Iterable)CollectionsKt.sortedWith(killVerbs, new LengthOrder(4));
                           Iterator verbIterator = sortedVerbs.iterator();

                           Object verbMatch;
                           while(true) {
                              if(verbIterator.hasNext()) {
                                 Object verbCandidate = verbIterator.next();
                                 if(!StringsKt.contains(surroundingInput, (String)verbCandidate, false)) {
                                    continue;
                                 }

                                 verbMatch = verbCandidate;
                              } else {
                                 verbMatch = null;
                              }

                              verb = (String)verbMatch;
                              break;
                           }
                        }

                        String matchedVerb = verb;
                        // A target with no kill verb near it gives no match.
                        if(verb == null) {
                           return null;
                        }

                        // Input "左边那只揍它" gives verb 揍 and target 左边那只; with context ["BOSS来了"] and
                        // input "快揍", the target BOSS comes from the context and 揍 from the whole
                        // input.
                        return new Match(
                           "L1 双触发 verb=\"" + matchedVerb + "\" + target=\"" + targetWord + '\"',
                           "L1",
                           matchedVerb,
                           targetWord
                        );
                     }
                  }
               }
            }
         }
      }
   }
}
