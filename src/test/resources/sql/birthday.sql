update users set age = age + 1 where name in (#{CommonTools.union(names)})
