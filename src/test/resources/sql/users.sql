select id, name, age from #{ENV.schema}.#{RESOURCE.table} where age >= #{minAge} order by id
